package cc.melvilor.mirage.bean.aware;

import org.jetbrains.annotations.NotNull;

/**
 * 由希望了解其在Bean工厂中的Bean名称的Bean实现的回调。
 * <p>
 * <br>
 * 注意，通常不建议Bean依赖于其在Bean工厂中的名称。如果可能的话，考虑实现 {@link BeanFactoryAware}， 并通过Bean工厂查找相关的 Bean
 */
public interface BeanNameAware {

    /**
     * 设置Bean在Bean工厂中的名称
     *
     * @param beanName 此对象在Bean工厂中的名称
     */
    void setBeanName(@NotNull String beanName);
}
