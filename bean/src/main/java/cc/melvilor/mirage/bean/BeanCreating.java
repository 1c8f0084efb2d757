/*
 * Tracks the bean keys currently being created in a synchronized, insertion-ordered set, so adding
 * a key that is already present signals a circular dependency; callers add a key before creating
 * it and remove it afterwards.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanCircularDependencyException;
import cc.melvilor.mirage.bean.meta.BeanKey;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * 创建中的 bean 信息
 */
public class BeanCreating {

    private final Collection<BeanKey> beans = new LinkedHashSet<>();

    public synchronized void add(@NotNull BeanKey bean) throws BeanCircularDependencyException {
        // The exception receives the live set, whose insertion order shows the chain of creations
        // that led back here.
        if (this.contains(bean)) throw new BeanCircularDependencyException(beans);
        beans.add(bean);
    }

    public synchronized void remove(@NotNull BeanKey bean) {
        beans.remove(bean);
    }

    public synchronized boolean contains(@NotNull BeanKey bean) {
        return beans.contains(bean);
    }

    public synchronized int size() {
        return beans.size();
    }

    public synchronized void clear() {
        beans.clear();
    }

}
