/*
 * Checked exception for failed data binding. Its message is the BindingResult's toString, and the
 * result itself is kept so handlers can report per-field errors.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.bind.validation.BindingResult;

import org.jetbrains.annotations.NotNull;

/**
 * 绑定数据出现异常
 */
public class BindingException extends Exception {

    private final BindingResult bindingResult;

    public BindingException(@NotNull BindingResult bindingResult) {
        super(bindingResult.toString());
        this.bindingResult = bindingResult;
    }

    public BindingResult getBindingResult() {
        return bindingResult;
    }


}
