/*
 * Declares one lookup that loads and merges the bean description for a given bean key.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanDescription;
import cc.melvilor.mirage.bean.meta.BeanKey;

import org.jetbrains.annotations.NotNull;

public interface BeanDescriptionHandler {

    /**
     * 加载并合并 beanKey 对应的 beanDescription
     */
    BeanDescription getBeanDescription(@NotNull BeanKey beanKey);

}
