/*
 * Keeps registered listeners in a list and routes each published event to those whose declared
 * event type accepts the event's class, caching the matches per event class. Every add or remove
 * takes the write lock and clears the whole cache. getListeners first tries an optimistic read,
 * then a read lock, and moves to a write lock only to compute and store a missing entry.
 * publishEvent invokes each matched listener and joins their futures, so the result completes only
 * after all have finished and fails if any of them failed.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.utils.ResolvableType;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.StampedLock;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * 应用上下文事件推送器的默认实现
 */
public class ApplicationEventMulticasterImpl implements ApplicationEventMulticaster {

    /**
     * Insertion order is kept, and matched lists are built by scanning it, so listeners are
     * invoked in the order they were added.
     */
    private final List<ApplicationListener<?>> listenerList = new ArrayList<>();

    /**
     * Maps an exact event class to its matched listeners; a subclass event gets its own entry and
     * its own scan.
     */
    private final Map<CacheKey, List<ApplicationListener<?>>> cacheKeyListMap = new HashMap<>();

    private final StampedLock sl = new StampedLock();

    @Override
    public void addApplicationListener(ApplicationListener<?> listener) {
        long stamp = sl.writeLock();
        try {
            listenerList.add(listener);
            // Clearing is required because the new listener may match event classes whose lists
            // are already cached.
            cacheKeyListMap.clear();
        } finally {
            sl.unlock(stamp);
        }
    }

    @Override
    public void addApplicationListeners(List<ApplicationListener<?>> listeners) {
        long stamp = sl.writeLock();
        try {
            listenerList.addAll(listeners);
            cacheKeyListMap.clear();
        } finally {
            sl.unlock(stamp);
        }
    }

    @Override
    public void removeApplicationListener(ApplicationListener<?> listener) {
        long stamp = sl.writeLock();
        try {
            listenerList.remove(listener);
            cacheKeyListMap.clear();
        } finally {
            sl.unlock(stamp);
        }
    }

    @Override
    public void removeApplicationListeners(Predicate<ApplicationListener<?>> predicate) {
        long stamp = sl.writeLock();
        try {
            listenerList.removeIf(predicate);
            cacheKeyListMap.clear();
        } finally {
            sl.unlock(stamp);
        }
    }

    @Override
    public void removeAllListeners() {
        long stamp = sl.writeLock();
        try {
            listenerList.clear();
            cacheKeyListMap.clear();
        } finally {
            sl.unlock(stamp);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <E extends ApplicationEvent> CompositeFuture publishEvent(E event) {
        List<ApplicationListener<?>> listeners = getListeners(event);

        List<Future> futures = new ArrayList<>();
        // Raw types let the event reach each listener without knowing its type argument;
        // getListeners already filtered out listeners whose argument does not accept it.
        for (ApplicationListener listener : listeners) {
            futures.add(listener.onApplicationEvent(event));
        }
        return CompositeFuture.join(futures);
    }

    protected List<ApplicationListener<?>> getListeners(@NotNull ApplicationEvent event) {
        CacheKey cacheKey = new CacheKey(event.getClass());
        long optimisticReadStamp = sl.tryOptimisticRead();
        List<ApplicationListener<?>> listeners = cacheKeyListMap.get(cacheKey);

        // The map is read without a lock, so its result is trusted only if no write happened since
        // the stamp; otherwise, or on a miss, the locked path below runs. The cached list itself
        // is returned, so callers must not modify it.
        if (sl.validate(optimisticReadStamp) && Objects.nonNull(listeners)) return listeners;

        long stamp = sl.readLock();
        try {
            // 如果乐观读期间缓存被修改，重新从缓存中获取
            if (!sl.validate(optimisticReadStamp)) {
                listeners = cacheKeyListMap.get(cacheKey);
                if (Objects.nonNull(listeners)) return listeners;
            }

            // 缓存写入升级为写锁
            long ws = sl.tryConvertToWriteLock(stamp);
            // Zero means the upgrade failed; the read lock is dropped and a full write lock taken,
            // and since another thread may have filled the entry in between, the map is checked
            // again.
            if (0L == ws) {
                sl.unlockRead(stamp);
                stamp = sl.writeLock();
                listeners = cacheKeyListMap.get(cacheKey);
                if (Objects.nonNull(listeners)) return listeners;
            } else {
                stamp = ws;
            }

            // 开始全量搜索匹配的监听器
            listeners = new ArrayList<>();
            ResolvableType eventType = ResolvableType.forClass(event.getClass());
            for (ApplicationListener<?> applicationListener : listenerList) {
                // Resolves the type argument the listener's class supplies to ApplicationListener;
                // the listener is kept when that type is assignable from the event's class.
                ResolvableType generic = ResolvableType
                        .forClass(ApplicationListener.class, applicationListener.getClass())
                        .getGeneric(0);

                if (generic.isAssignableFrom(eventType)) {
                    listeners.add(applicationListener);
                }
            }

            cacheKeyListMap.put(cacheKey, listeners);
            return listeners;
        } finally {
            // By now stamp holds the converted write lock, a freshly taken write lock, or the
            // original read lock on an early return, so unlock releases whichever is held.
            sl.unlock(stamp);
        }
    }

    public static class CacheKey {

        /**
         * The event class is the only identity of an entry; equals and hashCode compare nothing
         * else.
         */
        private final Class<? extends ApplicationEvent> eventClass;

        public CacheKey(Class<? extends ApplicationEvent> eventClass) {
            this.eventClass = eventClass;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            return Objects.equals(eventClass, cacheKey.eventClass);
        }

        @Override
        public int hashCode() {
            return Objects.hash(eventClass);
        }
    }

}
