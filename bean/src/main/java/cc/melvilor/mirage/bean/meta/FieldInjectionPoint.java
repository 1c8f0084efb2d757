/*
 * Describes a dependency injected into a single field. inject writes the field reflectively with
 * the first resolved argument, and getDependencies reports exactly one key for the caller to
 * resolve into that argument. Equality and hashing combine the field and its key, so two points
 * for the same field with different keys stay distinct in a set.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.exception.BeanException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 字段注入点
 */
public class FieldInjectionPoint implements BeanInjectionPoint {

    @NotNull
    private final Field field;

    @NotNull
    private final BeanKey beanKey;

    public FieldInjectionPoint(@NotNull Field field, @NotNull BeanKey beanKey) {
        this.field = field;
        this.beanKey = beanKey;
    }

    @Override
    public void inject(@Nullable Object target, @NotNull Object[] args) {
        try {
            // Access is opened on every call, so non-public fields can be written; only
            // IllegalAccessException is wrapped into a BeanException.
            field.setAccessible(true);
            // Only args[0] is read, matching the single key from getDependencies; a null target
            // works only for a static field.
            field.set(target, args[0]);
        } catch (IllegalAccessException e) {
            throw new BeanException("注入字段 " + field + " 失败", e);
        }
    }

    @Override
    public List<BeanKey> getDependencies() {
        return List.of(beanKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldInjectionPoint that = (FieldInjectionPoint) o;
        return field.equals(that.field) && beanKey.equals(that.beanKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, beanKey);
    }

}
