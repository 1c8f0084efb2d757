/*
 * Holds what is needed to build a bean by calling a method on a factory bean: the factory bean's
 * key, the method, the keys of its parameters, the key of the produced bean and its singleton and
 * lazy flags. The caller resolves the factory bean and each parameter key first and passes the
 * instances to create, which invokes the method reflectively and returns its result as the new
 * bean.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.exception.BeanException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 由 bean 的 {@link cc.melvilor.mirage.bean.bind.Bean} 方法创建 bean 的工厂点
 */
public class MethodFactoryPoint implements FactoryPoint {

    @NotNull
    private final BeanKey factoryKey;

    @NotNull
    private final Method method;

    @NotNull
    private final List<BeanKey> parameters;

    @NotNull
    private final BeanKey returnType;

    private final boolean singleton;

    private final boolean lazy;

    public MethodFactoryPoint(@NotNull BeanKey factoryKey, @NotNull Method method, @NotNull List<BeanKey> parameters,
                              @NotNull BeanKey returnType, boolean singleton, boolean lazy) {
        this.factoryKey = factoryKey;
        this.method = method;
        this.parameters = parameters;
        this.returnType = returnType;
        this.singleton = singleton;
        this.lazy = lazy;
    }

    @Override
    public BeanKey getFactoryKey() {
        return factoryKey;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public Object create(@NotNull Object factoryBean, @NotNull Object... args) {
        try {
            method.setAccessible(true);
            // args must match getParameters by position and count; a null return from the method
            // passes straight through as the result.
            return method.invoke(factoryBean, args);
        } catch (InvocationTargetException e) {
            // The exception thrown by the factory method itself is unwrapped, so the BeanException
            // carries the real cause rather than the reflection wrapper.
            throw new BeanException("调用工厂方法 " + method + " 失败", e.getCause());
        } catch (IllegalAccessException e) {
            throw new BeanException("调用工厂方法 " + method + " 失败", e);
        }
    }

    @Override
    public List<BeanKey> getParameters() {
        return parameters;
    }

    @Override
    public BeanKey getReturnType() {
        return returnType;
    }

    @Override
    public boolean isSingleton() {
        return singleton;
    }

    @Override
    public boolean isLazy() {
        return lazy;
    }

    @Override
    public String toString() {
        return returnType + " <- " + method;
    }

}
