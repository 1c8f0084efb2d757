/*
 * Declares a registry where bean descriptions are registered and later looked up by bean key;
 * registering may reject an override, and lookup throws when the key has none.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanCannotBeOverriddenException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.meta.BeanDescription;
import cc.melvilor.mirage.bean.meta.BeanKey;

import org.jetbrains.annotations.NotNull;

/**
 * bean 描述注册表
 */
public interface BeanDescriptionRegistry {

    /**
     * 注册 bean 描述
     *
     * @param beanDescription bean 描述
     */
    void registerBeanDescription(@NotNull BeanDescription beanDescription) throws BeanCannotBeOverriddenException;

    @NotNull
    BeanDescription getBeanDescription(@NotNull BeanKey beanKey) throws NoSuchBeanException;

}
