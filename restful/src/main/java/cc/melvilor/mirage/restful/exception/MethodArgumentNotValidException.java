/*
 * Checked exception for a method argument that failed validation, holding the MethodParameter and
 * its BindingResult. No message is passed to the superclass. Instead, getMessage rebuilds one on
 * each call from the parameter's text, index and type, the executable's generic signature, and
 * every binding error.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.bind.validation.BindingResult;
import cc.melvilor.mirage.restful.bind.validation.errors.BindingResultError;
import cc.melvilor.mirage.utils.MethodParameter;

/**
 * 方法参数校验失败
 */
public class MethodArgumentNotValidException extends Exception {

    private final MethodParameter parameter;

    private final BindingResult bindingResult;


    public MethodArgumentNotValidException(MethodParameter parameter, BindingResult bindingResult) {
        this.parameter = parameter;
        this.bindingResult = bindingResult;
    }

    public MethodParameter getParameter() {
        return this.parameter;
    }

    public BindingResult getBindingResult() {
        return this.bindingResult;
    }

    @Override
    public String getMessage() {
        // Both constructor arguments must be non-null here, because parameter and bindingResult
        // are dereferenced without checks.
        StringBuilder sb = new StringBuilder("方法 '")
                .append(parameter.toString())
                .append("' 下标 [")
                .append(parameter.getParameterIndex())
                .append("] 参数类型 [")
                .append(parameter.getParameterType())
                .append("] 参数校验失败")
                .append(parameter.getExecutable().toGenericString());
        // The error count is added only when there is more than one error. With 3 errors, the
        // count 3 appears before the colon, while a single error goes straight to ": [error] ".
        if (bindingResult.getErrorCount() > 1) {
            sb.append("，检查出").append(bindingResult.getErrorCount()).append("个错误");
        }
        sb.append(": ");
        for (BindingResultError error : bindingResult.getAllErrors()) {
            // Each error is appended through its toString, wrapped in brackets and followed by a
            // space.
            sb.append("[").append(error).append("] ");
        }
        return sb.toString();
    }


}
