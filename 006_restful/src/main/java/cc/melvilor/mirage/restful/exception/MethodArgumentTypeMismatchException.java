package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.converter.TypeMismatchException;

import org.jetbrains.annotations.Nullable;

/**
 * 方法参数的值无法转换为参数的类型
 */
public class MethodArgumentTypeMismatchException extends TypeMismatchException {

    /**
     * 参数名称
     */
    private final String name;

    /**
     * 方法参数
     */
    private final transient MethodParameter parameter;

    public MethodArgumentTypeMismatchException(@Nullable Object value, @Nullable Class<?> requiredType, String name,
                                               MethodParameter parameter, Throwable cause) {
        super(value, requiredType, cause);
        this.name = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public MethodParameter getParameter() {
        return parameter;
    }

}
