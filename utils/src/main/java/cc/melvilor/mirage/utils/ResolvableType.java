/*
 * Wraps a Spring ResolvableType so callers get generic-aware type information through this
 * package's own type. Each static factory builds the Spring instance and hands it to the private
 * constructor, and each query, including equals, hashCode and toString, delegates to that one
 * wrapped value. The wrapper holds no other state, so two wrappers are equal exactly when their
 * wrapped Spring types are equal.
 */
package cc.melvilor.mirage.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带泛型信息的 java 类型，解析交由 spring 的 {@link org.springframework.core.ResolvableType} 完成
 */
public final class ResolvableType {

    /**
     * 被包装的 spring 类型
     */
    @NotNull
    private final org.springframework.core.ResolvableType type;

    private ResolvableType(@NotNull org.springframework.core.ResolvableType type) {
        this.type = type;
    }

    /**
     * 类的类型
     */
    @NotNull
    public static ResolvableType forClass(@NotNull Class<?> clazz) {
        return new ResolvableType(org.springframework.core.ResolvableType.forClass(clazz));
    }

    /**
     * implementationClass 视角下的 baseType 类型，可取其泛型参数
     */
    @NotNull
    public static ResolvableType forClass(@NotNull Class<?> baseType, @NotNull Class<?> implementationClass) {
        // Resolves baseType as seen from implementationClass: for a class declared as implementing
        // Comparable<String>, forClass(Comparable.class, thatClass).getGeneric(0) resolves to
        // String.
        return new ResolvableType(org.springframework.core.ResolvableType.forClass(baseType, implementationClass));
    }

    /**
     * 字段的类型
     */
    @NotNull
    public static ResolvableType forField(@NotNull Field field) {
        return new ResolvableType(org.springframework.core.ResolvableType.forField(field));
    }

    /**
     * 方法返回值的类型
     */
    @NotNull
    public static ResolvableType forMethodReturnType(@NotNull Method method) {
        return new ResolvableType(org.springframework.core.ResolvableType.forMethodReturnType(method));
    }

    /**
     * 方法参数的类型
     */
    @NotNull
    public static ResolvableType forMethodParameter(@NotNull MethodParameter methodParameter) {
        return new ResolvableType(org.springframework.core.ResolvableType.forMethodParameter(methodParameter));
    }

    /**
     * 指定位置的泛型参数，多个索引时逐层深入
     */
    @NotNull
    public ResolvableType getGeneric(int... indexes) {
        // Each index goes one level deeper: for Map<String, List<Integer>>, getGeneric(1, 0) gives
        // Integer. A missing position yields Spring's unresolvable type, still wrapped and never
        // null, whose getRawClass is null.
        return new ResolvableType(type.getGeneric(indexes));
    }

    /**
     * 是否可以把 other 类型的值赋给当前类型，包括泛型参数
     */
    public boolean isAssignableFrom(@NotNull ResolvableType other) {
        // Generic arguments are compared as well, so List<Number> is not assignable from
        // List<Integer> even though both raw classes are List.
        return type.isAssignableFrom(other.type);
    }

    /**
     * 原始类型，无法解析时为 null
     */
    @Nullable
    public Class<?> getRawClass() {
        return type.getRawClass();
    }

    /**
     * 解析后的类型，无法解析时为 Object
     */
    @NotNull
    public Class<?> toClass() {
        return type.toClass();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResolvableType)) {
            return false;
        }
        return type.equals(((ResolvableType) o).type);
    }

    @Override
    public int hashCode() {
        // Hashing only the wrapped type keeps hashCode consistent with equals, which also compares
        // only that field.
        return Objects.hash(type);
    }

    @Override
    public String toString() {
        return type.toString();
    }

}
