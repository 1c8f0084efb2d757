/*
 * Small static helpers for defaulting empty strings, formatting a method as text for messages, and
 * unwrapping Optional values.
 */
package cc.melvilor.mirage.utils;

import cc.melvilor.mirage.utils.charSequence.StrUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通用工具类
 */
public final class Utils {

    private Utils() {
    }

    /**
     * 字符串为空时返回 supplier 提供的默认值
     */
    @Nullable
    public static String emptyOrDefault(@Nullable String value, @NotNull Supplier<String> defaultValue) {
        // The supplier runs only when value is null or empty, so an expensive default is never
        // built otherwise; a blank string such as " " counts as set and is returned unchanged.
        return StrUtil.isEmpty(value) ? defaultValue.get() : value;
    }

    /**
     * 方法的描述：类名#方法名(参数类型)
     */
    @NotNull
    public static String methodDescription(@NotNull Class<?> declaringClass, @Nullable Method method) {
        if (method == null) {
            return declaringClass.getName();
        }
        // Uses the declaringClass argument rather than method.getDeclaringClass(). For example,
        // Foo and bar(String, int) give "pkg.Foo#bar(String, int)", and a method with no
        // parameters gives "pkg.Foo#bar()".
        return declaringClass.getName() + "#" + method.getName() + Arrays.stream(method.getParameterTypes())
                .map(Class::getSimpleName).collect(Collectors.joining(", ", "(", ")"));
    }

    /**
     * {@link Optional} 取出其中的值（空时为 null），其他值原样返回
     */
    @Nullable
    public static Object unwrapOptional(@Nullable Object value) {
        // Only one level is unwrapped: Optional.empty() becomes null, and an Optional holding
        // another Optional returns the inner Optional.
        return value instanceof Optional ? ((Optional<?>) value).orElse(null) : value;
    }

}
