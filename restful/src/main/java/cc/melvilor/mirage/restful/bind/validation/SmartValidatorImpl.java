/*
 * Adapts a Jakarta Validation Validator to the SmartValidator interface. Every method forwards its
 * arguments unchanged to the wrapped validator and returns that validator's result, so constraint
 * discovery, group handling and error reporting behave exactly as the underlying provider defines
 * them. It keeps no state beyond the wrapped instance.
 */
package cc.melvilor.mirage.restful.bind.validation;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;
import jakarta.validation.executable.ExecutableValidator;
import jakarta.validation.metadata.BeanDescriptor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 把校验交给一个 JSR 380 {@link Validator} 的 {@link SmartValidator}
 */
public class SmartValidatorImpl implements SmartValidator {

    @NotNull
    private final Validator validator;

    /**
     * The validator must be non-null; every call dereferences it.
     */
    public SmartValidatorImpl(@NotNull Validator validator) {
        this.validator = validator;
    }

    @Override
    public <T> Set<ConstraintViolation<T>> validate(T object, Class<?>... groups) {
        // With no groups given, Jakarta Validation validates the Default group.
        return validator.validate(object, groups);
    }

    @Override
    public <T> Set<ConstraintViolation<T>> validateProperty(T object, String propertyName, Class<?>... groups) {
        return validator.validateProperty(object, propertyName, groups);
    }

    @Override
    public <T> Set<ConstraintViolation<T>> validateValue(Class<T> beanType, String propertyName, Object value, Class<?>... groups) {
        return validator.validateValue(beanType, propertyName, value, groups);
    }

    @Override
    public BeanDescriptor getConstraintsForClass(Class<?> clazz) {
        return validator.getConstraintsForClass(clazz);
    }

    @Override
    public <T> T unwrap(Class<T> type) {
        // Per Jakarta Validation, an unsupported type makes the wrapped validator throw a
        // ValidationException.
        return validator.unwrap(type);
    }

    @Override
    public ExecutableValidator forExecutables() {
        return validator.forExecutables();
    }

}
