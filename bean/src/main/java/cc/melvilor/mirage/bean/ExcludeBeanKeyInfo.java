/*
 * Records excluded bean keys in a key map; the one-argument add stores a shared placeholder as the
 * value.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanKey;

import org.jetbrains.annotations.NotNull;

/**
 * 排除的 bean key 信息
 */
public interface ExcludeBeanKeyInfo extends BeanKeyMap<Object> {

    Object EMPTY = new Object();

    default void add(@NotNull BeanKey beanKey) {
        add(beanKey, EMPTY);
    }

}
