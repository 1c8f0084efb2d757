package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only lookup of beans by name or type; name lookups resolve the qualifier, type lookups take
 * any qualifier.
 */
public interface BeanFactory {

    /**
     * 通过 qualifier 拿到 bean
     *
     * @param name bean 唯一标识
     */
    @NotNull
    <T> T getBean(@NotNull String name) throws BeanException;

    /**
     * 通过 qualifier 拿到 bean
     *
     * @param name    bean 唯一标识
     * @param classes 期望的类型
     */
    @NotNull
    default <T> T getBean(@NotNull String name, @NotNull Class<T> classes) throws BeanException, ClassCastException {
        Object bean = getBean(name);
        // The check uses the runtime class of the bean, so a subclass or implementation of the
        // requested type is accepted.
        if (classes.isAssignableFrom(bean.getClass())) return (T) bean;
        // Raised with no message when the bean exists but is not of the requested type.
        throw new ClassCastException();
    }

    /**
     * 通过 type 拿到 bean
     */
    @NotNull
    <T> T getBean(@NotNull Class<T> classes) throws BeanException;

    /**
     * 是否存在指定qualifier的 bean
     *
     * @param name bean 唯一名称
     */
    boolean containsBean(@NotNull String name);

    /**
     * 是否存在指定类类型的bean
     *
     * @param classes bean 唯一标识
     */
    <T> boolean containsBean(@NotNull Class<T> classes);

    /**
     * 通过bean类型拿到所有的bean
     *
     * @param classes bean 唯一标识
     */
    @NotNull
    <T> Map<String, T> getBeanByType(@NotNull Class<T> classes);

    /**
     * 通过bean名称拿到bean的类类型
     *
     * @param name bean名称
     */
    @NotNull
    <T> Class<T> getBeanType(String name) throws BeanException;

    /**
     * 获得 beanName 上注解 annotationType 的值
     */
    @Nullable
    default <A extends Annotation> A findAnnotationOnBean(String beanName, Class<A> annotationType) throws BeanException {
        // Annotations are read from the registered bean type, not from the instance, so a wrapped
        // instance does not change the result.
        Class<?> beanType = this.getBeanType(beanName);
        return AnnotatedElementUtils.getAnnotation(beanType, annotationType);
    }

    /**
     * 通过类型获取对应名称的 beanName 列表
     *
     * @param classes 实现类型或接口类
     */
    <T> String[] getBeanNamesForType(Class<T> classes);

    /**
     * 通过实现类型或接口类获取对应名称的 beanName 和对应的类类型的映射关系
     *
     * @param classes 实现类型或接口类
     */
    @NotNull
    <T> Map<String, Class<? extends T>> getBeanClassForType(@NotNull Class<T> classes);

    /**
     * 通过类上的注解获取对应名称的 beanName 列表
     *
     * @param <A> 注解类型
     */
    <A extends Annotation> String[] getBeanNamesForAnnotation(Class<A> annotationType);

}
