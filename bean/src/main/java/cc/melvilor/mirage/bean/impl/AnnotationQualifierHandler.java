/*
 * Supplies bean names from @Named: an explicit value first, a derived name for classes only, and
 * otherwise none.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.QualifierHandler;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import jakarta.inject.Named;

import java.beans.Introspector;
import java.lang.reflect.AnnotatedElement;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 读取合并后的 {@link Named} 作为限定名；类上的 {@link Named} 没有值时，以首字母小写的类名命名
 */
public class AnnotationQualifierHandler implements QualifierHandler {

    @Override
    @Nullable
    public String getQualifier(@NotNull AnnotatedElement annotatedElement) {
        Named named = AnnotatedElementUtils.getAnnotation(annotatedElement, Named.class);
        if (Objects.isNull(named)) {
            return null;
        }
        if (!named.value().isEmpty()) {
            return named.value();
        }
        // Introspector.decapitalize lowers only the first letter, e.g. UserService becomes
        // userService, but URLParser stays unchanged; methods and fields with an empty @Named get
        // null.
        return annotatedElement instanceof Class ? Introspector.decapitalize(((Class<?>) annotatedElement).getSimpleName()) : null;
    }

}
