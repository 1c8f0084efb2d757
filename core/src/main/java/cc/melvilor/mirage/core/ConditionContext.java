package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.meta.BeanKey;

import org.jetbrains.annotations.NotNull;

/**
 * Context handed to condition checks: the bean factory, class loader and key of the bean being
 * evaluated, all declared non-null.
 */
public interface ConditionContext {

    /**
     * Get the bean factory in usage.
     *
     * @return the bean factory to get current bean
     */
    @NotNull
    ConfigurableBeanFactory getBeanFactory();

    /**
     * Get the classloader that was used for loading of resources.
     *
     * @return class loader
     */
    @NotNull
    ClassLoader getClassLoader();

    /**
     * 获取 bean 的唯一标识
     *
     * @return bean
     */
    @NotNull
    BeanKey getBeanKey();

}
