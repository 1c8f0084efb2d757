package cc.melvilor.mirage.utils.converter;

import org.jetbrains.annotations.Nullable;

/**
 * 类型转换器
 */
public interface TypeConverter {

    /**
     * 把值转换为需要的类型
     *
     * @param source         源值
     * @param requiredType   需要的类型，typeDescriptor 不为空时以它为准
     * @param typeDescriptor 需要的类型描述
     * @throws TypeMismatchException 无法转换时
     */
    @Nullable
    <T> T convertIfNecessary(@Nullable Object source, @Nullable Class<T> requiredType,
                             @Nullable TypeDescriptor typeDescriptor) throws TypeMismatchException;

    /**
     * 把值转换为类型描述的类型
     */
    @Nullable
    default <T> T convertIfNecessary(@Nullable Object source, @Nullable TypeDescriptor typeDescriptor) throws TypeMismatchException {
        // requiredType is left null, so the descriptor alone decides the target type.
        return convertIfNecessary(source, null, typeDescriptor);
    }

}
