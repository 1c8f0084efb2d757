/*
 * Holds one bind target together with its name, an optional validator, the last validation result
 * and a delegated type converter. The constructor unwraps an Optional target. validate runs the
 * validator with the given hints and stores a new result, which hasErrors and getBindingResult
 * then read. Conversion is forwarded to the converter set through setTypeConverter, which must be
 * called first.
 */
package cc.melvilor.mirage.restful.bind.validation;

import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.utils.converter.TypeConverter;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;
import cc.melvilor.mirage.utils.converter.TypeMismatchException;

import jakarta.validation.ConstraintViolation;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数数据绑定器，提供数据校验功能
 *
 */
public class DataBinder implements TypeConverter {

    private final static Logger log = LoggerFactory.getLogger(DataBinder.class);

    /**
     * 默认对象名称
     */
    public static final String DEFAULT_OBJECT_NAME = "target";

    /**
     * 目标参数
     */
    @Nullable
    private Object target;

    /**
     * 对象名称
     */
    private final String objectName;

    /**
     * 待校验方法的验证器
     */
    @Nullable
    private SmartValidator validator;

    /**
     * 校验结果
     */
    @Nullable
    private BindingResult bindingResult;

    /**
     * 类型转换器支持
     */
    private TypeConverter typeConverter;

    /**
     * 使用默认对象名称 {@code target} 设置待绑定的参数
     *
     * @param target 待绑定的参数
     */
    public DataBinder(@Nullable Object target) {
        // Uses the name "target" when the caller supplies no name.
        this(target, DEFAULT_OBJECT_NAME);
    }

    /**
     * 使用指定名称设置待绑定的 target 参数，如果 target 参数是 {@link java.util.Optional} 类型，则会将目标对象设置为内部存储的值
     *
     * @param target     待绑定的参数
     * @param objectName 名称
     */
    public DataBinder(@Nullable Object target, String objectName) {
        // Unwrapping happens only here, so getTarget returns the inner value of an Optional passed
        // at construction.
        this.target = Utils.unwrapOptional(target);
        this.objectName = objectName;
    }

    /**
     * 验证给定提示对应的目标参数
     */
    public void validate(Class<?>[] hints) {
        // Validation is silently skipped when either the validator or the target is null, leaving
        // the previous result, or null, in place. Each run replaces any earlier result rather than
        // merging with it.
        if (Objects.nonNull(validator) && Objects.nonNull(target)) {
            // Hints are passed as the validation groups of the jakarta Validator, so an empty
            // array validates the default group.
            Set<ConstraintViolation<Object>> constraintViolations = validator.validate(target, hints);
            bindingResult = new ConstraintViolationBindingResult(target, constraintViolations);
        }
    }

    /**
     * 当前参数是否存在验证错误
     *
     * @return 参数验证结果信息
     */
    public boolean hasErrors() {
        // Returns false both when validation found nothing and when validation never ran.
        return Objects.nonNull(bindingResult) && bindingResult.hasErrors();
    }

    @Nullable
    @Override
    public <T> T convertIfNecessary(@Nullable Object source,
                                    @Nullable Class<T> requiredType,
                                    @Nullable TypeDescriptor typeDescriptor) throws TypeMismatchException {
        // Fails with IllegalStateException when setTypeConverter has not been called, rather than
        // with a NullPointerException.
        if (Objects.isNull(typeConverter)) {
            throw new IllegalStateException("未设置 TypeConverterSupport");
        }
        return typeConverter.convertIfNecessary(source, requiredType, typeDescriptor);
    }

    /**
     * 获取目标，构造时传入的 {@link java.util.Optional} 已被解析为内部存储的值
     *
     * @return 待绑定的目标
     */
    @Nullable
    public Object getTarget() {
        return target;
    }

    /**
     * 设置绑定的目标
     *
     * @param target 待绑定的目标
     */
    public void setTarget(@Nullable Object target) {
        // Unlike the constructor, this does not unwrap Optional, so an Optional passed here is
        // stored as it is.
        this.target = target;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * 设置参数验证器
     *
     * @param validator 参数验证器
     */
    public void setValidator(@Nullable SmartValidator validator) {
        this.validator = validator;
    }

    @Nullable
    public BindingResult getBindingResult() {
        return bindingResult;
    }

    public void setTypeConverter(TypeConverter typeConverter) {
        this.typeConverter = typeConverter;
    }

}
