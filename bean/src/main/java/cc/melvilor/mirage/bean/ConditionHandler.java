package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;

import org.jetbrains.annotations.NotNull;

/**
 * 条件处理接口
 */
public interface ConditionHandler {

    /**
     * 是否通过条件
     *
     * @param beanFactory bean 工厂
     * @param beanKey     bean key
     */
    boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull BeanKey beanKey);


    /**
     * 是否通过条件
     *
     * @param beanFactory        bean 工厂
     * @param methodFactoryPoint 方法工厂点定义
     */
    boolean matches(@NotNull ConfigurableBeanFactory beanFactory, @NotNull FactoryPoint methodFactoryPoint);

}
