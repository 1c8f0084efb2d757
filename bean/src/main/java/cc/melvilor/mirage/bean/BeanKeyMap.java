package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.meta.BeanKey;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * bean key 关联的 map 映射
 *
 * @param <S> 指定的 bean value
 */
public interface BeanKeyMap<S> {

    /**
     * 添加 bean key - value 映射关系
     *
     * @param beanKey beanKey
     * @param value   bean value
     */
    void add(@NotNull BeanKey beanKey, @NotNull S value);

    /**
     * 通过 beanKey 获得 bean value
     *
     * @param beanKey beanKey
     * @return bean value 默认或抛出异常{@link NoSuchBeanException}
     */
    @NotNull
    default S find(
            @NotNull BeanKey beanKey
    ) throws BeanException, NoSuchBeanException {
        // Asks with required set, so a missing key should throw before this point; the null check
        // only guards implementations that return null anyway.
        return Objects.requireNonNull(this.find(beanKey, true));
    }

    /**
     * 通过 beanKey 获得 bean value
     *
     * @param beanKey  beanKey
     * @param required 获取不到时是否抛出异常
     * @return bean value 可能为 null
     */
    @Nullable
    S find(
            @NotNull BeanKey beanKey,
            boolean required
    ) throws BeanException, NoSuchBeanException;

    /**
     * 通过 beanKey 获得 bean value
     *
     * @param beanKey beanKey
     * @return bean value 可能为 null
     */
    @Nullable
    S get(
            @NotNull BeanKey beanKey
    );

    /**
     * 根据指定的 predicate 过滤得到符合的 beanKeys
     *
     * @param predicate 过滤断言
     * @return beanKeys 返回的 beanKey 集合
     */
    @NotNull
    Collection<BeanKey> findBeanKeyBy(BiPredicate<BeanKey, S> predicate);

    /**
     * 获取所有 bean key - value
     */
    @NotNull
    Map<BeanKey, S> getAll();

    /**
     * bean key 注册数量
     */
    int size();

    /**
     * 是否存在指定的 bean key
     *
     * @param beanKey beanKey
     */
    boolean contains(@NotNull BeanKey beanKey);

    /**
     * 是否存在指定的 bean key
     *
     * @param beanKey beanKey
     */
    boolean containsKey(@NotNull BeanKey beanKey);

    /**
     * 查找在指定范围内的 bean key
     *
     * @param beanKey beanKey
     */
    @NotNull
    Collection<BeanKey> findBeanKeys(@NotNull BeanKey beanKey);

    /**
     * 通过 注解类型寻找 beanKeys
     *
     * @param annotationType 注解类型
     */
    @NotNull
    Collection<BeanKey> findBeanKeysByAnnotation(@NotNull Class<? extends Annotation> annotationType);

    /**
     * 移除指定的 bean value
     *
     * @param beanKey beanKey
     */
    void remove(@NotNull BeanKey beanKey);

    /**
     * 移除指定范围内的 bean keys
     *
     * @param beanKey beanKey
     */
    void removeKey(@NotNull BeanKey beanKey);

}
