/*
 * Resolves the qualifier of a class, field or method, and by default uses a class's qualifier as
 * its bean name.
 */
package cc.melvilor.mirage.bean;

import java.lang.reflect.AnnotatedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface QualifierHandler extends BeanNameHandler {

    /**
     * 获取类、字段或方法上关联的 beanName
     */
    @Nullable
    String getQualifier(@NotNull AnnotatedElement annotatedElement);

    @Override
    @Nullable
    default String getBeanName(@NotNull Class<?> beanClass) {
        return this.getQualifier(beanClass);
    }

}
