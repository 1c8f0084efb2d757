/*
 * Subclass that only passes constructor arguments to Spring's ConcurrentReferenceHashMap, whose
 * default reference type is soft.
 */
package cc.melvilor.mirage.utils.map;

/**
 * 以软引用保存键值的并发 Map，条目可在内存紧张时被回收，实现由 spring 提供
 */
public class ConcurrentReferenceHashMap<K, V> extends org.springframework.util.ConcurrentReferenceHashMap<K, V> {

    public ConcurrentReferenceHashMap() {
        super();
    }

    public ConcurrentReferenceHashMap(int initialCapacity) {
        super(initialCapacity);
    }

}
