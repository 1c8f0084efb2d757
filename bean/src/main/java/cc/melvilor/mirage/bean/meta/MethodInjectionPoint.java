/*
 * Injects by calling a method whose parameters are each a dependency: the resolved arguments are
 * passed in the same order as the dependency keys. Equality and hashing combine the method with
 * its key list, so the order of keys matters.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.exception.BeanException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 方法注入点，方法的每个参数是一个依赖
 */
public class MethodInjectionPoint implements BeanInjectionPoint {

    @NotNull
    private final Method method;

    @NotNull
    private final List<BeanKey> dependencies;

    public MethodInjectionPoint(@NotNull Method method, @NotNull List<BeanKey> dependencies) {
        this.method = method;
        this.dependencies = dependencies;
    }

    @Override
    public void inject(@Nullable Object target, @NotNull Object[] args) {
        try {
            method.setAccessible(true);
            // Any return value is discarded; a null target works only for a static method.
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The injection method's own exception is unwrapped so the BeanException carries it as
            // the cause.
            throw new BeanException("调用注入方法 " + method + " 失败", e.getCause());
        } catch (IllegalAccessException e) {
            throw new BeanException("调用注入方法 " + method + " 失败", e);
        }
    }

    @Override
    public List<BeanKey> getDependencies() {
        return dependencies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MethodInjectionPoint that = (MethodInjectionPoint) o;
        return method.equals(that.method) && dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, dependencies);
    }

}
