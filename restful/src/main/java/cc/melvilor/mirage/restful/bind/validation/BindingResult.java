package cc.melvilor.mirage.restful.bind.validation;

import cc.melvilor.mirage.restful.bind.validation.errors.BindingResultError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 参数验证结果
 *
 */
public interface BindingResult {

    /**
     * 模型中绑定结果的 key 前缀
     */
    String MODEL_KEY_PREFIX = BindingResult.class.getName() + ".";

    /**
     * 是否存在错误
     */
    boolean hasErrors();

    /**
     * 获取总错误数
     */
    int getErrorCount();

    /**
     * 获取所有的错误信息
     */
    List<BindingResultError> getAllErrors();

    /**
     * 根据给定的属性设置错误代码到对应的错误里面
     *
     * @param field     字段名称
     * @param errorCode 错误的错误码
     */
    void rejectValue(@NotNull String field, @NotNull String errorCode);

    /**
     * 根据给定的属性设置错误代码到对应的错误里面，错误代码将从提供代码集中进行解析
     *
     * @param field      字段名称
     * @param errorCodes 候选解析错误代码
     */
    void rejectValue(@NotNull String field, @NotNull String @NotNull ... errorCodes);

}
