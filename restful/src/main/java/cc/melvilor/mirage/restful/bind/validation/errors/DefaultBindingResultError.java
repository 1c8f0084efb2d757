/*
 * Mutable holder for one binding error. Lombok generates a constructor taking code, nestedPath and
 * rejectedValue in that field order, and a setter for each field, while the getters below return
 * the fields as stored.
 */
package cc.melvilor.mirage.restful.bind.validation.errors;

import lombok.AllArgsConstructor;
import lombok.Setter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 默认 {@link BindingResultError} 实现
 *
 */
@AllArgsConstructor
public class DefaultBindingResultError implements BindingResultError {

    /**
     * 错误码
     */
    @Setter
    private @NotNull String code;

    /**
     * 嵌套路径
     */
    @Setter
    private @NotNull String nestedPath;

    /**
     * 被拒绝的值
     */
    @Setter
    private @Nullable Object rejectedValue;

    @Override
    public @NotNull String getCode() {
        return code;
    }

    @Override
    public @NotNull String getNestedPath() {
        return nestedPath;
    }

    @Override
    public @Nullable Object getRejectedValue() {
        // May be null, for example when the rejected value itself was null.
        return rejectedValue;
    }

}
