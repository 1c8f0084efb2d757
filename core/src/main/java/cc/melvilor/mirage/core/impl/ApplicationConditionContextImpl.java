/*
 * Condition context built for one check: it gives conditions the bean key being checked and,
 * through the application context, its bean factory and that factory's class loader.
 */
package cc.melvilor.mirage.core.impl;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.core.ConditionContext;
import cc.melvilor.mirage.core.ConfigurableApplicationContext;

import org.jetbrains.annotations.NotNull;

public class ApplicationConditionContextImpl implements ConditionContext {

    private final ConfigurableApplicationContext applicationContext;
    private final BeanKey beanKey;

    public ApplicationConditionContextImpl(ConfigurableApplicationContext applicationContext, BeanKey beanKey) {
        this.applicationContext = applicationContext;
        this.beanKey = beanKey;
    }

    @Override
    @NotNull
    public ConfigurableBeanFactory getBeanFactory() {
        // Asks the application context each time rather than storing the factory, so a condition
        // sees whatever factory the context holds at call time.
        return applicationContext.getBeanFactory();
    }

    @Override
    @NotNull
    public ClassLoader getClassLoader() {
        // Taken from the bean factory, so class lookups use the same loader the factory uses.
        return getBeanFactory().getClassLoader();
    }

    @Override
    public BeanKey getBeanKey() {
        return beanKey;
    }
}
