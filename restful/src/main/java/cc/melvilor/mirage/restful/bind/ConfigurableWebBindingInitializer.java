/*
 * Copies one validator and one type converter onto every WebDataBinder passed to initBinder, so
 * all binders share the same global settings.
 */
package cc.melvilor.mirage.restful.bind;

import cc.melvilor.mirage.restful.bind.validation.SmartValidator;
import cc.melvilor.mirage.utils.converter.TypeConverter;

import org.jetbrains.annotations.NotNull;

/**
 * 可以设置内部的 {@code WebDataBinder} 属性的便捷 {@link WebBindingInitializer} 实现。如果你想为所有 {@link HttpRequest} 使用fully预配置的{@code WebBindingInitializer}
 * ，这就是一个有用的基类
 *
 */
public class ConfigurableWebBindingInitializer implements WebBindingInitializer {

    private SmartValidator validator;

    private TypeConverter typeConverter;

    @Override
    public void initBinder(@NotNull WebDataBinder binder) {
        // Both values are passed as stored; if their setters were never called, the binder
        // receives null for each.
        binder.setValidator(validator);
        binder.setTypeConverter(typeConverter);
    }

    /**
     * 返回用于数据绑定的验证器
     */
    public SmartValidator getValidator() {
        return validator;
    }

    /**
     * 设置用于数据绑定的全局验证器
     */
    public void setValidator(SmartValidator validator) {
        // Takes effect only for binders initialized after this call; binders already set up keep
        // the earlier validator.
        this.validator = validator;
    }

    /**
     * 作为自定义编辑器的全局类型转换器的快捷方法。
     *
     * @return 全局类型转换器
     */
    public TypeConverter getTypeConverter() {
        return typeConverter;
    }

    /**
     * 设置全局类型转换器
     */
    public void setTypeConverter(TypeConverter typeConverter) {
        this.typeConverter = typeConverter;
    }
}
