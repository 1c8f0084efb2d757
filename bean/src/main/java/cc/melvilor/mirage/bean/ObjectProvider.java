package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanException;

import jakarta.inject.Provider;

import java.util.Iterator;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public interface ObjectProvider<T> extends Provider<T>, Iterable<T> {

    /**
     * 返回 objectProvider 对应的属性值
     *
     * @throws BeanException if no bean choice is available
     */
    T get() throws BeanException;

    /**
     * 返回 objectProvider 对应的属性值，如果属性值无法解析类型返回 null
     */
    @Nullable
    default T getIfAvailable() {
        // Only BeanException is swallowed; other runtime errors from get still propagate.
        try {
            return get();
        } catch (BeanException ignore) {
            return null;
        }
    }


    /**
     * 返回 objectProvider 对应的属性值，如果属性值无法解析类型则通过默认 supplier 构造一个
     */
    default T getIfAvailable(Supplier<T> defaultSupplier) throws BeanException {
        T dependency = getIfAvailable();
        // The supplier is used whenever get fails or returns null, and its own result may be null.
        return (dependency != null ? dependency : defaultSupplier.get());
    }

    @Override
    default Iterator<T> iterator() {
        // Iteration goes over every bean from stream, while get returns a single one.
        return this.stream().iterator();
    }

    /**
     * 返回所有的 bean
     */
    Stream<T> stream();

}
