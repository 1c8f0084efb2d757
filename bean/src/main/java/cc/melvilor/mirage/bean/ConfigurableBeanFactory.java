package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.BeanExcludeException;
import cc.melvilor.mirage.bean.meta.BeanKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Name and type lookups of the base factory are all routed through BeanKey; a type of
 * BeanKey.ANY_TYPE or a qualifier of "any" stands for a free match on that side.
 */
public interface ConfigurableBeanFactory extends BeanFactory {


    /**
     * 初始化工厂
     */
    default void init() {
    }

    /**
     * 获取类加载器
     */
    ClassLoader getClassLoader();

    /**
     * 基于指定 class 名称加载 bean 信息
     *
     * @param classNames class 名称
     */
    void loadBean(@NotNull String... classNames);

    /**
     * 基于指定 classes 加载 bean 信息
     *
     * @param classes classes
     */
    void loadBean(@NotNull Class<?>... classes);


    /**
     * 注册需要扫描的类
     */
    void registerScanClass(@NotNull Class<?>... classes);

    /**
     * 加载时排除掉相关的类名
     */
    void excludeBean(@NotNull Class<?>... classes) throws BeanExcludeException;

    /**
     * 加载时排除掉相关的类名
     */
    void excludeBean(@NotNull String... classNames) throws BeanExcludeException;

    /**
     * 注册单例 bean
     *
     * @param qualifier bean 标识符
     * @param bean      bean 实例
     */
    void registerBean(@NotNull String qualifier, @NotNull Object bean);

    /**
     * 获取匹配到的第一个 bean 对象
     */
    @Nullable
    <T> T getBean(@NotNull BeanKey beanKey);

    /**
     * 是否包含指定bean key的对象
     */
    boolean containsBean(@NotNull BeanKey beanKey);

    /**
     * 找到指定 bean key 范围内的 bean 列表
     *
     * @param beanKey bean key
     */
    @NotNull
    Map<BeanKey, Object> getBeans(@NotNull BeanKey beanKey);

    /**
     * 查找指定范围内的 beanKey 列表
     *
     * @param beanKey bean key
     */
    @NotNull
    List<BeanKey> getBeanKeys(@NotNull BeanKey beanKey);

    /**
     * 通过注解查找指定范围内的 beanKey 列表
     *
     * @param annotationType 注解类型
     */
    @NotNull
    List<BeanKey> getBeanKeysByAnnotation(@NotNull Class<? extends Annotation> annotationType);

    /**
     * 通过 bean key 寻找真正存在注册关系的 bean key
     *
     * @param beanKey bean key 条件
     * @throws BeanException bean 异常
     * @return 符合的 bean key
     */
    @Nullable
    BeanKey getBeanKey(@NotNull BeanKey beanKey) throws BeanException;

    /**
     * 通过 bean key 创建对象实例
     *
     * @param beanKey bean key
     */
    @NotNull
    Object createBean(@NotNull BeanKey beanKey);

    /**
     * 通过 {@link BeanKey} 信息查找对应的注解元素
     *
     * @param beanKey bean key
     */
    @Nullable
    AnnotatedElement getAnnotatedElementByBeanKey(@NotNull BeanKey beanKey) throws BeanException;

    /**
     * 添加 bean 后置处理器，在 bean 创建时会自动调用
     *
     * @param postProcessor bean 后置处理器
     */
    void addBeanPostProcessor(@NotNull BeanPostProcessor postProcessor);

    /**
     * 添加 bean 后置处理器，在 bean 创建时会自动调用
     *
     * @param postProcessors bean 后置处理器
     */
    void addBeanPostProcessors(@NotNull Collection<BeanPostProcessor> postProcessors);

    @Override
    @NotNull
    default <T> T getBean(@NotNull String name) throws BeanException {
        // A null from the key lookup turns into a NullPointerException here, not a BeanException.
        return Objects.requireNonNull(this.getBean(new BeanKey(BeanKey.ANY_TYPE, name)));
    }

    @Override
    @NotNull
    default <T> T getBean(@NotNull Class<T> classes) throws BeanException {
        // The qualifier "any" lets any registered name of this type match.
        return Objects.requireNonNull(this.getBean(new BeanKey(classes, BeanKey.ANY_QUALIFIER)));
    }

    @Override
    default boolean containsBean(@NotNull String name) {
        return this.containsBean(new BeanKey(BeanKey.ANY_TYPE, name));
    }

    @Override
    default <T> boolean containsBean(@NotNull Class<T> classes) {
        return this.containsBean(new BeanKey(classes, BeanKey.ANY_QUALIFIER));
    }

    @Override
    @NotNull
    default <T> Map<String, T> getBeanByType(@NotNull Class<T> classes) {
        // Keys with a null qualifier are dropped because they cannot be map keys; two keys with
        // the same qualifier make toMap throw IllegalStateException.
        return this.getBeans(new BeanKey(classes, BeanKey.ANY_QUALIFIER))
                .entrySet()
                .stream()
                .filter(e -> Objects.nonNull(e.getKey().getQualifier()))
                .collect(Collectors.toMap(e -> e.getKey().getQualifier(), e -> (T) e.getValue()));
    }

    @SuppressWarnings("unchecked")
    @Override
    @NotNull
    default <T> Class<T> getBeanType(String name) throws BeanException {
        BeanKey beanKey = getBeanKey(new BeanKey(BeanKey.ANY_TYPE, name));
        // A name that resolves to no key ends in NullPointerException.
        return (Class<T>) Objects.requireNonNull(beanKey).getBeanClass();
    }

    @Override
    default <T> String[] getBeanNamesForType(Class<T> classes) {
        List<BeanKey> beanKeys = this.getBeanKeys(new BeanKey(classes, BeanKey.ANY_QUALIFIER));
        // Unnamed beans are skipped, so the array can be shorter than the key list.
        return beanKeys.stream().map(BeanKey::getQualifier).filter(Objects::nonNull).toArray(String[]::new);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NotNull
    default <T> Map<String, Class<? extends T>> getBeanClassForType(@NotNull Class<T> classes) {
        // Unlike getBeanNamesForType, null qualifiers are not filtered, and toMap throws on a null
        // or duplicate qualifier.
        return this.getBeanKeys(new BeanKey(classes, BeanKey.ANY_QUALIFIER))
                .stream()
                .collect(Collectors.toMap(BeanKey::getQualifier, b -> (Class<T>) b.getBeanClass()));
    }

    @Override
    default <A extends Annotation> String[] getBeanNamesForAnnotation(Class<A> annotationType) {
        List<BeanKey> beanKeys = this.getBeanKeysByAnnotation(annotationType);
        return beanKeys.stream().map(BeanKey::getQualifier).filter(Objects::nonNull).toArray(String[]::new);
    }

}
