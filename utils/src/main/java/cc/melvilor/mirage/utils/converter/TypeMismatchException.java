/*
 * Unchecked exception carrying the target class, with a message built from the value's text and
 * the target's name.
 */
package cc.melvilor.mirage.utils.converter;

import org.jetbrains.annotations.Nullable;

/**
 * 值无法转换为需要的类型时抛出
 */
public class TypeMismatchException extends RuntimeException {

    /**
     * 需要的类型
     */
    @Nullable
    private final Class<?> requiredType;

    public TypeMismatchException(@Nullable Object value, @Nullable Class<?> requiredType, @Nullable Throwable cause) {
        // Example: value "abc" and Integer.class produce the message with 'abc' and
        // 'java.lang.Integer'. A null requiredType appears as 'null'.
        super("无法将值 '" + value + "' 转换为需要的类型 '" + (requiredType == null ? null : requiredType.getName()) + "'", cause);
        this.requiredType = requiredType;
    }

    /**
     * 需要的类型
     */
    @Nullable
    public Class<?> getRequiredType() {
        return requiredType;
    }

}
