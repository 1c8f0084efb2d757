package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanKey;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 用于加载 beanKeys 的接口
 */
public interface BeanKeyLoader {

    /**
     * 获取配置类中声明的所有 beanKeys 包括间接声明的 beanKeys
     *
     * @param classNames 配置类中声明的接口名称
     */
    Set<BeanKey> findBeanKeys(@NotNull String... classNames);


    /**
     * 获取配置类中声明的所有 beanKey
     *
     * @param classes 配置类
     */
    Set<BeanKey> findBeanKeys(@NotNull Class<?>... classes);

}
