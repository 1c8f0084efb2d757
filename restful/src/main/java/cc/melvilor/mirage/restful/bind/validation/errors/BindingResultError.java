package cc.melvilor.mirage.restful.bind.validation.errors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 错误详情
 *
 */
public interface BindingResultError {

    /**
     * 错误码
     */
    public @NotNull String getCode();

    /**
     * 嵌套路径
     */
    public @NotNull String getNestedPath();

    /**
     * 被拒绝的值
     */
    public @Nullable Object getRejectedValue();

}
