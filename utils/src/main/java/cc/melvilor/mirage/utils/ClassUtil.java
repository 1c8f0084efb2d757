/*
 * Static wrappers over Spring's ClassUtils, plus instantiateClass. instantiateClass creates an
 * object through its declared no-argument constructor, even when that constructor is not public.
 */
package cc.melvilor.mirage.utils;

import java.lang.reflect.Constructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.ClassUtils;

/**
 * 类工具类，实现由 spring 的 {@link ClassUtils} 提供
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 默认类加载器：线程上下文类加载器，没有时为加载本类的类加载器
     */
    @Nullable
    public static ClassLoader getDefaultClassLoader() {
        // Can be null, for example when the thread has no context loader and no fallback loader is
        // available.
        return ClassUtils.getDefaultClassLoader();
    }

    /**
     * 类是否存在且可以加载
     */
    public static boolean isPresent(@NotNull String className, @Nullable ClassLoader classLoader) {
        return ClassUtils.isPresent(className, classLoader);
    }

    /**
     * 类所在的包名
     */
    @NotNull
    public static String getPackageName(@NotNull Class<?> clazz) {
        return ClassUtils.getPackageName(clazz);
    }

    /**
     * 不含包名的类名
     */
    @NotNull
    public static String getShortName(@NotNull Class<?> clazz) {
        return ClassUtils.getShortName(clazz);
    }

    /**
     * 是否可以把 valueType 类型的值赋给 targetType，含基本类型与包装类型
     */
    public static boolean isAssignable(@NotNull Class<?> targetType, @NotNull Class<?> valueType) {
        // Covers primitives and wrappers: targetType int.class with valueType Integer.class gives
        // true.
        return ClassUtils.isAssignable(targetType, valueType);
    }

    /**
     * 用无参构造函数创建类的实例
     *
     * @throws IllegalStateException 无法创建时
     */
    @NotNull
    public static <T> T instantiateClass(@NotNull Class<T> clazz) {
        try {
            // Only the no-argument constructor is considered. A class without one throws
            // NoSuchMethodException, which is wrapped below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // Makes private constructors, such as those of utility classes, usable here.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 " + clazz.getName() + " 的实例", e);
        }
    }

    /**
     * 是否为简单值类型：基本类型及其包装类、字符串与其他字符序列、数字、日期与时间、枚举、URI/URL、Locale、Class 等
     */
    public static boolean isSimpleValueType(@NotNull Class<?> type) {
        return ClassUtils.isSimpleValueType(type);
    }

}
