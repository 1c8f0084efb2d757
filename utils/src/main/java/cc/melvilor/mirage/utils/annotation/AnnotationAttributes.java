/*
 * Spring's AnnotationAttributes bound to one annotation type, so the merged maps built here carry
 * their type and can go straight to Spring synthesis.
 */
package cc.melvilor.mirage.utils.annotation;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.NotNull;

/**
 * 注解属性名到属性值的映射，按类型读取属性的方法由 spring 的实现提供
 */
public class AnnotationAttributes extends org.springframework.core.annotation.AnnotationAttributes {

    public AnnotationAttributes(@NotNull Class<? extends Annotation> annotationType) {
        super(annotationType);
    }

}
