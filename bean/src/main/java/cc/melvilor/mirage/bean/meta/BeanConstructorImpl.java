/*
 * Pairs a constructor with the keys of its parameters; callers resolve those keys and pass the
 * values to createInstance in the same order.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.exception.BeanException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 通过构造函数创建 bean 的构造点
 */
public class BeanConstructorImpl implements BeanConstructor {

    @NotNull
    private final Constructor<?> constructor;

    @NotNull
    private final List<BeanKey> dependencies;

    public BeanConstructorImpl(@NotNull Constructor<?> constructor, @NotNull List<BeanKey> dependencies) {
        this.constructor = constructor;
        this.dependencies = dependencies;
    }

    @Override
    public Object createInstance(@NotNull Object[] args) {
        try {
            // Opens private and package-private constructors before each call.
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            // The constructor's own exception is unwrapped so that it becomes the cause directly.
            throw new BeanException("创建 " + constructor.getDeclaringClass().getName() + " 的实例失败", e.getCause());
        } catch (ReflectiveOperationException e) {
            // Other reflective failures, such as instantiating an abstract class, are wrapped
            // unchanged.
            throw new BeanException("创建 " + constructor.getDeclaringClass().getName() + " 的实例失败", e);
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
        BeanConstructorImpl that = (BeanConstructorImpl) o;
        // Equal only when both the constructor and the dependency list match element by element.
        return constructor.equals(that.constructor) && dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(constructor, dependencies);
    }

}
