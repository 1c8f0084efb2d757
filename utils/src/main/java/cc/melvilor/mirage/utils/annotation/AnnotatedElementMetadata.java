/*
 * Read-only view over the attribute map that AnnotatedElementUtils builds for one element.
 * Presence checks, type listing and attribute lookups are plain queries on that map. getAnnotation
 * turns the stored attributes into a synthesized annotation through Spring.
 */
package cc.melvilor.mirage.utils.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 一个注解元素上合并后的注解信息，包含直接标注的注解与各层元注解，同一类型只保留离元素最近的一个
 */
public class AnnotatedElementMetadata {

    /**
     * 被标注的元素
     */
    @NotNull
    private final AnnotatedElement annotatedElement;

    /**
     * 注解类型到合并后属性的映射，按离元素由近到远排列
     */
    @NotNull
    private final Map<Class<? extends Annotation>, AnnotationAttributes> annotations;

    public AnnotatedElementMetadata(@NotNull AnnotatedElement annotatedElement,
                                    @NotNull Map<Class<? extends Annotation>, AnnotationAttributes> annotations) {
        this.annotatedElement = annotatedElement;
        // The map is stored as given, not copied. The near-to-far order promised by
        // getAnnotationTypes is simply the insertion order of the LinkedHashMap that the resolver
        // passes in.
        this.annotations = annotations;
    }

    /**
     * 元素上（直接或通过元注解）是否存在指定注解
     */
    public boolean isAnnotationPresent(@NotNull Class<? extends Annotation> annotationType) {
        return annotations.containsKey(annotationType);
    }

    /**
     * 元素上（直接或通过元注解）的所有注解类型，按离元素由近到远排列
     */
    @NotNull
    public Set<Class<? extends Annotation>> getAnnotationTypes() {
        // The returned set is a view of the stored map's keys, not a copy.
        return annotations.keySet();
    }

    /**
     * 获取合并别名后的注解属性，不存在时返回 null
     */
    @Nullable
    public AnnotationAttributes getAnnotationAttributes(@NotNull Class<? extends Annotation> annotationType) {
        return annotations.get(annotationType);
    }

    /**
     * 获取合并别名后合成的注解，不存在时返回 null
     */
    @Nullable
    public <A extends Annotation> A getAnnotation(@NotNull Class<A> annotationType) {
        AnnotationAttributes attributes = annotations.get(annotationType);
        if (attributes == null) {
            return null;
        }
        // A new synthesized instance is built on every call from the stored merged attributes,
        // with the element passed as the annotation source.
        return AnnotationUtils.synthesizeAnnotation(attributes, annotationType, annotatedElement);
    }

}
