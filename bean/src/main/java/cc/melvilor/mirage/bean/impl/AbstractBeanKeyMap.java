/*
 * Stores mapping data per BeanKey in one HashMap and answers lookups in two ways. Exact key
 * equality is used by get, containsKey and removeKey. The injection-match rule in canInject is
 * used by find, contains, findBeanKeys and remove. Every public method is synchronized on the
 * instance, so calls from different threads never interleave on the map. Subclasses fix the
 * mapping data type and may override canInject to change every match-based lookup at once.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.BeanKeyMap;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.meta.BeanKey;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BeanKeyMap}的通用实现，基于 {@link HashMap} 保存 bean key 与映射数据，
 * 并按 {@link BeanKey#canInject} 规则进行查找
 */
public abstract class AbstractBeanKeyMap<S> implements BeanKeyMap<S> {

    /**
     * The map is keyed by BeanKey equality; match-based lookups scan every key, so their cost
     * grows with the number of entries.
     */
    protected final Map<BeanKey, S> map = new HashMap<>(128);

    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public synchronized void add(@NotNull BeanKey beanKey, @NotNull S mappingData) {
        // The old value is only compared when debug logging is on. Then an equal value returns
        // early, and a different one is logged before it is replaced. With debug off, the value is
        // always overwritten.
        if (log.isDebugEnabled() && containsKey(beanKey)) {
            S old = map.get(beanKey);
            if (old.equals(mappingData)) return;

            log.debug("更新 {} 的映射信息，旧的映射[{}]将被[{}]覆盖！", beanKey, old, mappingData);
        }
        map.put(beanKey, mappingData);
    }


    @Override
    @Nullable
    public synchronized S find(@NotNull BeanKey beanKey, boolean throwEx) throws BeanException {
        LinkedList<BeanKey> matches = new LinkedList<>();
        // The requested beanKey is the source and each stored key is the target passed to
        // canInject.
        for (BeanKey bean : map.keySet()) {
            if (canInject(beanKey, bean)) {
                matches.add(bean);
            }
        }
        // Zero matches returns null unless throwEx is set, but more than one match always throws,
        // whatever throwEx says. Example: two stored keys that both satisfy canInject for the
        // request give a BeanException listing both.
        if (matches.size() == 0) {
            if (throwEx) {
                throw new NoSuchBeanException("没有这样的Bean：" + beanKey);
            } else {
                return null;
            }
        } else if (matches.size() > 1) {
            throw new BeanException("找到多个满足 " + beanKey + " 的Bean：" + matches);
        }

        return map.get(matches.peekFirst());
    }

    @Override
    @Nullable
    public synchronized S get(@NotNull BeanKey beanKey) {
        return map.get(beanKey);
    }

    @Override
    @NotNull
    public synchronized Collection<BeanKey> findBeanKeyBy(BiPredicate<BeanKey, S> predicate) {
        return map.entrySet().stream()
                .filter(entry -> predicate.test(entry.getKey(), entry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    @Override
    @NotNull
    public synchronized Map<BeanKey, S> getAll() {
        // Returns a new HashMap, so callers can iterate it without holding the lock and do not see
        // later changes.
        return new HashMap<>(map);
    }

    @Override
    public synchronized int size() {
        return map.size();
    }

    @Override
    public synchronized boolean contains(@NotNull BeanKey beanKey) {
        // Unlike containsKey, this is true when any stored key matches the request, even if no
        // stored key equals it.
        for (BeanKey bean : map.keySet()) {
            if (canInject(beanKey, bean)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean containsKey(@NotNull BeanKey beanKey) {
        return map.containsKey(beanKey);
    }

    @Override
    @NotNull
    public synchronized Collection<BeanKey> findBeanKeys(@NotNull BeanKey beanKey) {
        Collection<BeanKey> matches = new ArrayList<>();

        for (BeanKey bean : map.keySet()) {
            if (canInject(beanKey, bean)) {
                matches.add(bean);
            }
        }
        return matches;
    }

    @Override
    @NotNull
    public synchronized Collection<BeanKey> findBeanKeysByAnnotation(@NotNull Class<? extends Annotation> annotation) {
        Collection<BeanKey> matches = new ArrayList<>();
        for (BeanKey bean : map.keySet()) {
            if (bean.hasAnnotation(annotation)) {
                matches.add(bean);
            }
        }
        return matches;
    }

    @Override
    public synchronized void remove(@NotNull BeanKey beanKey) {
        // Removes every stored key the request matches, not only an equal one; the iterator is
        // used so that entries can be removed during the loop.
        Iterator<Map.Entry<BeanKey, S>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BeanKey, S> entry = iterator.next();
            BeanKey bean = entry.getKey();
            if (canInject(beanKey, bean)) {
                iterator.remove();
            }
        }
    }

    @Override
    public synchronized void removeKey(@NotNull BeanKey beanKey) {
        map.remove(beanKey);
    }

    /**
     * 实现判断是否可以注入
     *
     * @param source 源
     * @param target 目标
     * @return 判断结果
     */
    protected boolean canInject(@NotNull BeanKey source, @NotNull BeanKey target) {
        // All match-based methods go through this one hook.
        return source.canInject(target);
    }
}
