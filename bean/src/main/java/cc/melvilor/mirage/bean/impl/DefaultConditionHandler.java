/*
 * A condition handler that accepts every bean key and every factory point, ignoring the factory
 * passed in.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.ConditionHandler;
import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;

import org.jetbrains.annotations.NotNull;

/**
 * 不做任何限制的条件处理器，所有 bean 与工厂点都通过
 */
public class DefaultConditionHandler implements ConditionHandler {

    @Override
    public boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull BeanKey beanKey) {
        // With this handler, conditions never filter anything out during registration.
        return true;
    }

    @Override
    public boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull FactoryPoint methodFactoryPoint) {
        return true;
    }

}
