package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanException;

import org.jetbrains.annotations.NotNull;

/**
 * 工厂处理后置接口
 */
public interface BeanPostProcessor {

    /**
     * bean 前置初始化时调用
     *
     * @param beanName bean 唯一名称
     * @param bean     创建的 bean
     * @return 处理后的 bean
     */
    @NotNull
    default Object postProcessBeforeInitialization(@NotNull String beanName, @NotNull Object bean) throws BeanException {
        // Returning a different object replaces the bean from here on; the default keeps it as is.
        return bean;
    }

    /**
     * bean 后置初始化时调用
     *
     * @param beanName bean 唯一名称
     * @param bean     创建的 bean
     * @return 处理后的 bean
     */
    @NotNull
    default Object postProcessAfterInitialization(@NotNull String beanName, @NotNull Object bean) throws BeanException {
        // Same contract as the before hook: the return value is what the factory continues with.
        return bean;
    }

}
