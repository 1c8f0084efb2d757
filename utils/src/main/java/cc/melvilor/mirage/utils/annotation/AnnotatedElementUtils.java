/*
 * Builds, once per element, a merged annotation view. resolve walks the element's annotations and
 * then their meta-annotations breadth first, keeping the first occurrence of each type. Each
 * Merged node reads its own attribute values, mirrors twin aliases within its annotation, and
 * pulls explicit values down from the composing annotations above it through AliasFor. The result
 * is cached, and every public accessor goes through getAnnotatedMetadata, so repeated lookups
 * share the same metadata object.
 */
package cc.melvilor.mirage.utils.annotation;

import cc.melvilor.mirage.utils.map.ConcurrentReferenceHashMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 读取元素上合并后的注解：元注解按离元素由近到远查找，同一类型取最近的一个，
 * 并按 {@link AliasFor} 把组合注解上显式设置的属性覆盖到元注解上
 */
public final class AnnotatedElementUtils {

    /**
     * The map holds soft references with an initial capacity of 256. An entry cleared under memory
     * pressure is rebuilt by resolve on the next lookup.
     */
    private static final Map<AnnotatedElement, AnnotatedElementMetadata> CACHE = new ConcurrentReferenceHashMap<>(256);

    private AnnotatedElementUtils() {
    }

    /**
     * 获取元素上合并后的注解元数据
     */
    @NotNull
    public static AnnotatedElementMetadata getAnnotatedMetadata(@NotNull AnnotatedElement element) {
        // If resolve throws, for example when an attribute cannot be read, the exception reaches
        // the caller and no mapping is recorded for the element.
        return CACHE.computeIfAbsent(element, AnnotatedElementUtils::resolve);
    }

    /**
     * 获取元素上合并后的注解，不存在时返回 null
     */
    @Nullable
    public static <A extends Annotation> A getAnnotation(@NotNull AnnotatedElement element, @NotNull Class<A> annotationType) {
        return getAnnotatedMetadata(element).getAnnotation(annotationType);
    }

    /**
     * 元素上（直接或通过元注解）是否存在指定注解
     */
    public static boolean hasAnnotation(@NotNull AnnotatedElement element, @NotNull Class<? extends Annotation> annotationType) {
        return getAnnotatedMetadata(element).isAnnotationPresent(annotationType);
    }

    /**
     * 获取元素上合并后的注解属性，不存在时返回 null
     */
    @Nullable
    public static AnnotationAttributes getAnnotationAttributes(@NotNull AnnotatedElement element,
                                                               @NotNull Class<? extends Annotation> annotationType) {
        return getAnnotatedMetadata(element).getAnnotationAttributes(annotationType);
    }

    @NotNull
    private static AnnotatedElementMetadata resolve(@NotNull AnnotatedElement element) {
        Map<Class<? extends Annotation>, AnnotationAttributes> result = new LinkedHashMap<>();
        Queue<Merged> queue = new ArrayDeque<>();
        // For a class, getAnnotations also returns annotations inherited from superclasses through
        // @Inherited, and these enter the queue at the same level as direct ones.
        for (Annotation annotation : element.getAnnotations()) {
            queue.add(new Merged(annotation, null));
        }
        // 广度优先，离元素近的注解先被合并
        while (!queue.isEmpty()) {
            Merged merged = queue.poll();
            Class<? extends Annotation> type = merged.annotation.annotationType();
            // Skipping java.lang.annotation types stops the walk at Retention, Target and
            // Documented, which annotate one another. The containsKey check makes the first
            // occurrence win and ends any cycle. For example, Nearest's direct @Base("near") is
            // dequeued before the @Base found on Named1, so the later one is ignored.
            if (type.getName().startsWith("java.lang.annotation.") || result.containsKey(type)) {
                continue;
            }
            // merge must run before put so the stored attributes are filled. The node also stays
            // the parent of the meta-annotations queued next, which read its explicit set during
            // their own merge.
            merged.merge();
            result.put(type, merged.attributes);
            for (Annotation meta : type.getAnnotations()) {
                queue.add(new Merged(meta, merged));
            }
        }
        return new AnnotatedElementMetadata(element, result);
    }

    /**
     * 一个注解在合并过程中的属性，记录显式设置（不同于默认值或由别名覆盖）的属性名
     */
    private static final class Merged {

        private final Annotation annotation;

        /**
         * The annotation that carries this one as a meta-annotation, or null for an annotation
         * placed directly on the element. Following parent links walks back toward the element.
         */
        @Nullable
        private final Merged parent;

        /**
         * Null until merge runs, which happens before the node is stored or used as a parent.
         */
        private AnnotationAttributes attributes;

        /**
         * Names whose value differs from the declared default or was filled by mirror or override.
         * Only these names are copied into a twin alias or pushed down to meta-annotations.
         */
        private final Set<String> explicit = new HashSet<>();

        private Merged(Annotation annotation, @Nullable Merged parent) {
            this.annotation = annotation;
            this.parent = parent;
        }

        private void merge() {
            Class<? extends Annotation> type = annotation.annotationType();
            attributes = new AnnotationAttributes(type);
            // Only zero-argument declared methods are attribute accessors.
            for (Method method : type.getDeclaredMethods()) {
                if (method.getParameterCount() != 0) {
                    continue;
                }
                Object value = invoke(method, annotation);
                attributes.put(method.getName(), value);
                // deepEquals compares arrays by content, so packages = {} equals the default {}
                // and stays non-explicit, while packages = {"a"} is recorded as explicit.
                if (!Objects.deepEquals(value, method.getDefaultValue())) explicit.add(method.getName());
            }
            // The first mirror fills twin aliases from the annotation's own values before any
            // overrides. For example, Mirrored's @Scan(packages = "a") gives value {"a"} here.
            mirror(type);
            // 由近到远应用组合注解的覆盖，离元素越近的组合注解越后应用
            for (Merged composing = parent; composing != null; composing = composing.parent) {
                // The loop starts at the direct parent and moves toward the element. Composing
                // annotations nearer the element are applied later, so their values overwrite
                // those applied earlier.
                for (Method method : composing.annotation.annotationType().getDeclaredMethods()) {
                    AliasFor aliasFor = method.getAnnotation(AliasFor.class);
                    // Only aliases aimed at exactly this type, and only values set explicitly on
                    // the composing annotation, override anything. An unset alias leaves the
                    // meta-annotation's own value in place, as with Config's @Base(lazy = false).
                    if (aliasFor == null || aliasFor.annotation() != type || !composing.explicit.contains(method.getName())) {
                        continue;
                    }
                    // Example for Composed: Named1's merge first takes "tick" from Deep.name,
                    // marking value explicit. Base's merge then finds Named1.value aimed at Base,
                    // explicit and holding "tick", and copies it. Deep's own aliases aim at Named1
                    // and Scan, so they are skipped.
                    override(targetName(aliasFor, method), composing.attributes.get(method.getName()));
                }
            }
            // A second mirror is needed because an override may set only one of a twin pair.
            // Deep's packages = "a.b" overrides Scan.packages, and this pass copies {"a.b"} into
            // Scan.value.
            mirror(type);
        }

        private void override(String name, Object value) {
            attributes.put(name, value);
            // Marking the name explicit lets the value pass further down to this node's own
            // meta-annotations and lets the second mirror copy it to its twin.
            explicit.add(name);
        }

        private static String targetName(AliasFor aliasFor, Method method) {
            // An empty value keeps the composing attribute's name, so Deep.packages maps to
            // Scan.packages.
            return aliasFor.value().isEmpty() ? method.getName() : aliasFor.value();
        }

        /**
         * 同一注解内互为别名的属性，显式设置其一时另一个取相同的值
         */
        private void mirror(Class<? extends Annotation> type) {
            for (Method method : type.getDeclaredMethods()) {
                AliasFor aliasFor = method.getAnnotation(AliasFor.class);
                // Only aliases within the same annotation take part: annotation() is left at its
                // default or names this very type, and a target name is given.
                if (aliasFor == null || aliasFor.value().isEmpty()
                        || (aliasFor.annotation() != Annotation.class && aliasFor.annotation() != type)) {
                    continue;
                }
                // The copy goes one way, and only into a twin that is still unset. When both twins
                // are explicit, each keeps its own value.
                if (explicit.contains(method.getName()) && !explicit.contains(aliasFor.value())) {
                    attributes.put(aliasFor.value(), attributes.get(method.getName()));
                    explicit.add(aliasFor.value());
                }
            }
        }

        private static Object invoke(Method method, Annotation annotation) {
            try {
                // Lets the reflective call go through when the annotation type is not accessible
                // from this package, such as the package-private annotations nested in the tests.
                method.setAccessible(true);
                return method.invoke(annotation);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // The unchecked exception leaves resolve through computeIfAbsent, so no metadata
                // is cached for that element.
                throw new IllegalStateException("无法读取注解属性：" + method, e);
            }
        }

    }

}
