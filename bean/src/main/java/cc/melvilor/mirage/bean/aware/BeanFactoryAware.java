package cc.melvilor.mirage.bean.aware;

import cc.melvilor.mirage.bean.BeanFactory;

import org.jetbrains.annotations.NotNull;

/**
 * 由希望了解自己拥有的 {@link cc.melvilor.mirage.bean.BeanFactory} 的组件实现的回调
 */
public interface BeanFactoryAware extends Aware {

    /**
     * 设置拥有的Bean工厂
     *
     * @param beanFactory 此对象的拥有Bean工厂
     */
    void setBeanFactory(@NotNull BeanFactory beanFactory);

}
