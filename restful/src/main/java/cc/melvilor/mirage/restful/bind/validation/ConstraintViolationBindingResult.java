/*
 * Turns a Jakarta Validation violation set into a BindingResult that handlers can inspect. The
 * error list is built once in the constructor and can grow later through rejectValue. Each
 * violation keeps its message as the error code, its property path as the field, and its rejected
 * value. Errors added through rejectValue carry no rejected value.
 */
package cc.melvilor.mirage.restful.bind.validation;

import cc.melvilor.mirage.restful.bind.validation.errors.BindingResultError;
import cc.melvilor.mirage.restful.bind.validation.errors.DefaultBindingResultError;

import jakarta.validation.ConstraintViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 由约束违反集合构成的校验结果：每个违反成为一个错误，错误码为约束消息，嵌套路径为属性路径
 */
public class ConstraintViolationBindingResult implements BindingResult {

    /**
     * 被校验的对象
     */
    private final Object target;

    /**
     * Order follows the iteration order of the violation set passed in, then the order of
     * rejectValue calls.
     */
    private final List<BindingResultError> errors = new ArrayList<>();

    public <T> ConstraintViolationBindingResult(Object target, @NotNull Set<ConstraintViolation<T>> violations) {
        this.target = target;
        for (ConstraintViolation<T> violation : violations) {
            // For a violation on property "address.city" whose message is "must not be blank",
            // this adds code "must not be blank", field "address.city" and the invalid value.
            errors.add(new DefaultBindingResultError(violation.getMessage(), violation.getPropertyPath().toString(),
                    violation.getInvalidValue()));
        }
    }

    @Override
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @Override
    public int getErrorCount() {
        return errors.size();
    }

    @Override
    public List<BindingResultError> getAllErrors() {
        // Returns the live list, so changes made through it show up in hasErrors and
        // getErrorCount.
        return errors;
    }

    @Override
    public void rejectValue(@NotNull String field, @NotNull String errorCode) {
        // Rejected value is null because only a field name and code are given.
        errors.add(new DefaultBindingResultError(errorCode, field, null));
    }

    @Override
    public void rejectValue(@NotNull String field, @NotNull String @NotNull ... errorCodes) {
        // Adds one error per code, e.g. two codes make two errors on the same field; an empty
        // array adds none.
        for (String errorCode : errorCodes) {
            rejectValue(field, errorCode);
        }
    }

    @Override
    public String toString() {
        return "对象 " + target + " 的校验结果，" + errors.size() + " 个错误";
    }

}
