package cc.melvilor.mirage.restful.bind.validation;

import jakarta.validation.Validator;

/**
 * JSR 380 {@code Validator} 接口的扩展。
 *
 */
public interface SmartValidator extends Validator {

}
