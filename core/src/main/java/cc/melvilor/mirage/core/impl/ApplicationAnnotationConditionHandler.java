/*
 * Decides whether a bean class or a factory method may be bound by reading its Conditional
 * annotation and asking each listed Condition to match. Each check builds a fresh condition
 * context from the application context and the bean key. Condition instances are created once per
 * class and kept in a map shared by every handler.
 */
package cc.melvilor.mirage.core.impl;

import cc.melvilor.mirage.bean.ConditionHandler;
import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;
import cc.melvilor.mirage.core.Condition;
import cc.melvilor.mirage.core.ConditionContext;
import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.core.bind.Conditional;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.map.ConcurrentReferenceHashMap;

import java.lang.reflect.AnnotatedElement;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationAnnotationConditionHandler implements ConditionHandler {

    private static final Logger log = LoggerFactory.getLogger(ApplicationAnnotationConditionHandler.class);
    /**
     * Static, so one Condition instance per class is reused by all handlers and all checks; a
     * condition should therefore keep no per-check state.
     */
    private static final Map<Class<? extends Condition>, Condition> CONDITION_CACHE = new ConcurrentReferenceHashMap<>(64);

    protected final ConfigurableApplicationContext applicationContext;

    public ApplicationAnnotationConditionHandler(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * For a bean key, the bean class itself is the element whose annotations are read.
     */
    public boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull BeanKey beanKey) {
        return doMatches(beanKey, beanKey.getBeanClass());
    }

    /**
     * For a factory method, the return type serves as the bean key, and the method's annotations
     * decide.
     */
    public boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull FactoryPoint factoryPoint) {
        return doMatches(factoryPoint.getReturnType(), factoryPoint.getMethod());
    }


    protected boolean doMatches(BeanKey beanKey, AnnotatedElement annotatedElement) {
        final AnnotatedElementMetadata annotatedMetadata = AnnotatedElementUtils.getAnnotatedMetadata(annotatedElement);
        final Conditional conditional = annotatedMetadata.getAnnotation(Conditional.class);
        // An element without Conditional is always allowed.
        if (Objects.isNull(conditional)) return true;

        final ConditionContext conditionContext = getConditionContext(beanKey);
        final Class<? extends Condition>[] conditionClasses = conditional.value();
        // Conditions are tried in array order and the first failure stops the loop. For value {A,
        // B}, if A fails then B is never created or asked. An empty array yields true.
        for (Class<? extends Condition> conditionClass : conditionClasses) {
            if (!getCondition(conditionClass).matches(conditionContext, annotatedMetadata)) {
                return false;
            }
        }
        return true;
    }

    protected ConditionContext getConditionContext(BeanKey beanKey) {
        return new ApplicationConditionContextImpl(applicationContext,beanKey);
    }

    protected Condition getCondition(Class<? extends Condition> conditionClass) {
        // computeIfAbsent creates the condition through ClassUtil.instantiateClass only when no
        // instance is cached yet for that class.
        return CONDITION_CACHE.computeIfAbsent(conditionClass, ClassUtil::instantiateClass);
    }

}
