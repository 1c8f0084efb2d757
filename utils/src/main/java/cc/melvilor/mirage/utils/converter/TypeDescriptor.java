/*
 * Adds constructors that pass this package's MethodParameter or a Field to Spring's
 * TypeDescriptor, which reads the declared generics and annotations from them.
 */
package cc.melvilor.mirage.utils.converter;

import cc.melvilor.mirage.utils.MethodParameter;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;

/**
 * 转换目标类型的描述（含泛型与注解），实现由 spring 提供
 */
public class TypeDescriptor extends org.springframework.core.convert.TypeDescriptor {

    public TypeDescriptor(@NotNull MethodParameter methodParameter) {
        super(methodParameter);
    }

    public TypeDescriptor(@NotNull Field field) {
        super(field);
    }

}
