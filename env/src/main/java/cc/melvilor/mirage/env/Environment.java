package cc.melvilor.mirage.env;

import cc.melvilor.mirage.utils.converter.TypeDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 运行时环境：按点号路径（如 {@code mirage.application.name}）读取合并后的配置
 */
public interface Environment {

    /**
     * 是否存在指定的属性
     */
    boolean containsProperty(@NotNull String key);

    /**
     * 获取属性值，不存在时为 null
     */
    @Nullable
    Object getProperty(@NotNull String key);

    /**
     * 获取属性值，不存在时为默认值
     */
    @NotNull
    Object getProperty(@NotNull String key, @NotNull Object defaultValue);

    /**
     * 获取转换为指定类型的属性值，不存在时为 null
     */
    @Nullable
    <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType);

    /**
     * 获取转换为类型描述的类型的属性值，不存在时为 null
     */
    @Nullable
    <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor);

    /**
     * 获取转换为指定类型的属性值，不存在时为默认值
     */
    @NotNull
    <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType, @NotNull T defaultValue);

    /**
     * 获取转换为类型描述的类型的属性值，不存在时为默认值
     */
    @NotNull
    <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor, @NotNull T defaultValue);

    /**
     * 获取属性值
     *
     * @throws IllegalStateException 属性不存在时
     */
    @NotNull
    Object getRequiredProperty(@NotNull String key) throws IllegalStateException;

    /**
     * 获取转换为指定类型的属性值
     *
     * @throws IllegalStateException 属性不存在时
     */
    @NotNull
    <T> T getRequiredProperty(@NotNull String key, @NotNull Class<T> targetType) throws IllegalStateException;

    /**
     * 获取转换为类型描述的类型的属性值
     *
     * @throws IllegalStateException 属性不存在时
     */
    @NotNull
    <T> T getRequiredProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor) throws IllegalStateException;

    /**
     * 替换文本中的 {@code ${key}} 与 {@code ${key:默认值}}，无法解析的占位符原样保留
     */
    @NotNull
    String resolvePlaceholders(@NotNull String text);

    /**
     * 替换文本中的 {@code ${key}} 与 {@code ${key:默认值}}
     *
     * @throws IllegalArgumentException 存在无法解析的占位符时
     */
    @NotNull
    String resolveRequiredPlaceholders(@NotNull String text) throws IllegalArgumentException;

}
