/*
 * Holds a bean factory and one key and defers every lookup until get or stream is called, so each
 * call reflects the factory's current state.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.ObjectProvider;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.meta.BeanKey;

import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * 每次调用时从 bean 工厂查找被提供的 bean
 */
public class ObjectProviderImpl<T> implements ObjectProvider<T> {

    @NotNull
    private final ConfigurableBeanFactory beanFactory;

    @NotNull
    private final BeanKey beanKey;

    public ObjectProviderImpl(@NotNull ConfigurableBeanFactory beanFactory, @NotNull BeanKey beanKey) {
        this.beanFactory = beanFactory;
        this.beanKey = beanKey;
    }

    @Override
    public T get() throws BeanException {
        T bean = beanFactory.getBean(beanKey);
        if (Objects.isNull(bean)) {
            // A null result, possible for an optional key, is turned into NoSuchBeanException so
            // get never returns null.
            throw new NoSuchBeanException("没有这样的Bean：" + beanKey);
        }
        return bean;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Stream<T> stream() {
        // Fetches every matching bean, creating any not yet cached; no match gives an empty
        // stream.
        return beanFactory.getBeans(beanKey).values().stream().map(bean -> (T) bean);
    }

}
