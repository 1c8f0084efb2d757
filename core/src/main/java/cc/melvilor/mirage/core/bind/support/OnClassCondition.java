/*
 * Decides whether an element annotated with ConditionalOnClass may be bound by checking whether
 * the named classes can be found through the class loader of the condition context's bean factory.
 */
package cc.melvilor.mirage.core.bind.support;

import cc.melvilor.mirage.core.Condition;
import cc.melvilor.mirage.core.ConditionContext;
import cc.melvilor.mirage.core.bind.ConditionalOnClass;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;

import org.jetbrains.annotations.NotNull;

/**
 * @see ConditionalOnClass
 */
public class OnClassCondition implements Condition {

    @Override
    public boolean matches(@NotNull ConditionContext context, @NotNull AnnotatedElementMetadata annotatedElementMetadata) {
        final ConditionalOnClass conditionalOnClass = annotatedElementMetadata.getAnnotation(ConditionalOnClass.class);
        // This condition is only meaningful on elements carrying ConditionalOnClass, and the
        // assert checks that only when assertions are enabled.
        assert conditionalOnClass != null;
        final ClassLoader classLoader = context.getClassLoader();
        final String[] value = conditionalOnClass.value();
        final ConditionalOnClass.Mode mode = conditionalOnClass.mode();

        // Mode ANY succeeds on the first class found, and any other mode fails on the first class
        // missing. With an empty value array, ANY gives false and the other branch gives true.
        if (ConditionalOnClass.Mode.ANY.equals(mode)) {
            for (String className : value) {
                if (ClassUtil.isPresent(className, classLoader)) {
                    return true;
                }
            }
            return false;
        } else {
            for (String className : value) {
                if (!ClassUtil.isPresent(className, classLoader)) {
                    return false;
                }
            }
            return true;
        }
    }

}
