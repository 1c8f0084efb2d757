/*
 * Identifies a bean by type and name and also serves as a search pattern through canInject. The
 * required flag only tells dependency resolution whether absence is allowed; it plays no part in
 * equality or matching.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.utils.ResolvableType;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.lang.annotation.Annotation;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * bean 的标识：类型（含泛型）与限定名。作为查找条件时，{@link #ANY_TYPE} 匹配任意类型，
 * 限定名为 null 或 {@code "any"} 匹配任意名称
 */
public class BeanKey {

    /**
     * 匹配任意类型
     */
    public static final Class<?> ANY_TYPE = Object.class;

    /**
     * 匹配任意名称的限定名
     */
    public static final String ANY_QUALIFIER = "any";

    /**
     * bean 类型
     */
    @NotNull
    private final ResolvableType type;

    /**
     * 限定名，即 bean 名称
     */
    @Nullable
    private final String qualifier;

    /**
     * 作为依赖时是否必须
     */
    private final boolean required;

    /**
     * Wraps a plain class and marks the key required.
     */
    public BeanKey(@NotNull Class<?> beanClass, @Nullable String qualifier) {
        this(ResolvableType.forClass(beanClass), qualifier, true);
    }

    public BeanKey(@NotNull ResolvableType type, @Nullable String qualifier, boolean required) {
        this.type = type;
        this.qualifier = qualifier;
        this.required = required;
    }

    /**
     * 以当前 key 为条件时，target 是否满足：类型可赋值且名称匹配
     */
    public boolean canInject(@NotNull BeanKey target) {
        // The current key is the pattern: its type must be assignable from the target's, and names
        // match when either side is null or "any", or when both are equal. E.g. pattern (Object,
        // "cache") matches (LocalCache, "cache"), pattern (Service, "any") matches any Service
        // subtype, and a target without a name matches any pattern name. The final equals is
        // reached only once qualifier is known to be non-null.
        return type.isAssignableFrom(target.type) && (isAnyQualifier(qualifier) || isAnyQualifier(target.qualifier)
                || qualifier.equals(target.qualifier));
    }

    private static boolean isAnyQualifier(@Nullable String qualifier) {
        return Objects.isNull(qualifier) || ANY_QUALIFIER.equals(qualifier);
    }

    /**
     * bean 类上（直接或通过元注解）是否存在指定注解
     */
    public boolean hasAnnotation(@NotNull Class<? extends Annotation> annotationType) {
        return AnnotatedElementUtils.hasAnnotation(getBeanClass(), annotationType);
    }

    /**
     * bean 类上合并后的指定注解，不存在时为 null
     */
    @Nullable
    public <A extends Annotation> A getAnnotation(@NotNull Class<A> annotationType) {
        return AnnotatedElementUtils.getAnnotation(getBeanClass(), annotationType);
    }

    /**
     * bean 类型
     */
    @NotNull
    public ResolvableType getType() {
        return type;
    }

    /**
     * bean 的原始类
     */
    @NotNull
    public Class<?> getBeanClass() {
        return type.toClass();
    }

    /**
     * 限定名
     */
    @Nullable
    public String getQualifier() {
        return qualifier;
    }

    /**
     * 作为依赖时是否必须
     */
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeanKey beanKey = (BeanKey) o;
        // Leaving required out of equality and hashing makes a required and an optional key with
        // the same type and name equal.
        return type.equals(beanKey.type) && Objects.equals(qualifier, beanKey.qualifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, qualifier);
    }

    @Override
    public String toString() {
        // The name part is omitted when the qualifier is null.
        return "[" + type + (Objects.isNull(qualifier) ? "" : " '" + qualifier + "'") + "]";
    }

}
