/*
 * Conversion failure for a handler argument; value, required type and cause are passed to
 * TypeMismatchException.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.converter.TypeMismatchException;

import org.jetbrains.annotations.Nullable;

/**
 * 方法参数的值无法转换为参数的类型
 */
public class MethodArgumentTypeMismatchException extends TypeMismatchException {

    public MethodArgumentTypeMismatchException(@Nullable Object value, @Nullable Class<?> requiredType, String name,
                                               MethodParameter parameter, Throwable cause) {
        super(value, requiredType, cause);
    }

}
