/*
 * Spring MethodParameter subclass whose parameter and method annotation lookups go through
 * AnnotatedElementUtils, while type resolution and parameter names stay with Spring.
 * nestedIfOptional and clone are overridden so callers keep receiving this subclass.
 */
package cc.melvilor.mirage.utils;

import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 方法或构造函数的一个参数（或返回值，索引为 -1），参数与方法上的注解按 {@link AnnotatedElementUtils} 合并读取，
 * 其余的类型解析、嵌套与参数名发现由 spring 的实现提供
 */
public class MethodParameter extends org.springframework.core.MethodParameter {

    public MethodParameter(@NotNull Method method, int parameterIndex) {
        super(method, parameterIndex);
    }

    public MethodParameter(@NotNull Constructor<?> constructor, int parameterIndex) {
        super(constructor, parameterIndex);
    }

    public MethodParameter(@NotNull MethodParameter original) {
        super(original);
    }

    @Override
    @Nullable
    public <A extends Annotation> A getParameterAnnotation(@NotNull Class<A> annotationType) {
        // Index -1 is the return value, which has no Parameter, so the lookup returns null without
        // calling getParameter.
        return getParameterIndex() < 0 ? null : AnnotatedElementUtils.getAnnotation(getParameter(), annotationType);
    }

    @Override
    public <A extends Annotation> boolean hasParameterAnnotation(@NotNull Class<A> annotationType) {
        // For the return value this gives false, for the same reason.
        return getParameterIndex() >= 0 && AnnotatedElementUtils.hasAnnotation(getParameter(), annotationType);
    }

    @Override
    @Nullable
    public <A extends Annotation> A getMethodAnnotation(@NotNull Class<A> annotationType) {
        // Reads from the method or constructor itself, which also covers the return value.
        return AnnotatedElementUtils.getAnnotation(getAnnotatedElement(), annotationType);
    }

    @Override
    @NotNull
    public MethodParameter nestedIfOptional() {
        return (MethodParameter) super.nestedIfOptional();
    }

    @Override
    @NotNull
    public MethodParameter clone() {
        // Copies through the copy constructor, so the copy keeps the annotation lookups overridden
        // here.
        return new MethodParameter(this);
    }

}
