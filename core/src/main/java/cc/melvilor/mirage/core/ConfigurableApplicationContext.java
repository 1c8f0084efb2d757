/*
 * Defines an application context that can be started and stopped, whose lookup methods are default
 * methods. Each forwards to one of three parts: the bean factory for bean queries, the environment
 * for properties and placeholders, and the event multicaster for listeners and publishing. An
 * implementation supplies those three getters plus start and stop. Every forwarded call fetches
 * its part afresh through the getter rather than caching it.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.env.ConfigurableEnvironment;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;

import io.vertx.core.CompositeFuture;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 可启动、停止的应用上下文：bean 工厂、环境与事件广播器的方法都交由对应的组件回答
 */
public interface ConfigurableApplicationContext extends ApplicationContext {

    /**
     * Narrowed to the configurable factory, so callers can, for example, register scan classes on
     * it before start.
     */
    @NotNull
    @Override
    ConfigurableBeanFactory getBeanFactory();

    /**
     * 获取可配置的环境
     */
    @NotNull
    ConfigurableEnvironment getEnvironment();

    /**
     * 获取事件广播器
     */
    @NotNull
    ApplicationEventMulticaster getEventMulticaster();

    /**
     * 启动上下文
     */
    void start();

    /**
     * 停止上下文
     */
    void stop();

    /**
     * Bean lookups add no behaviour of their own, so the factory's BeanException reaches the
     * caller unchanged.
     */
    @NotNull
    @Override
    default <T> T getBean(@NotNull String name) throws BeanException {
        return getBeanFactory().getBean(name);
    }

    @NotNull
    @Override
    default <T> T getBean(@NotNull Class<T> classes) throws BeanException {
        return getBeanFactory().getBean(classes);
    }

    @Override
    default boolean containsBean(@NotNull String name) {
        return getBeanFactory().containsBean(name);
    }

    @Override
    default <T> boolean containsBean(@NotNull Class<T> classes) {
        return getBeanFactory().containsBean(classes);
    }

    @NotNull
    @Override
    default <T> Map<String, T> getBeanByType(@NotNull Class<T> classes) {
        return getBeanFactory().getBeanByType(classes);
    }

    /**
     * Type, annotation and name queries below likewise return whatever the factory returns.
     */
    @NotNull
    @Override
    default <T> Class<T> getBeanType(String name) throws BeanException {
        return getBeanFactory().getBeanType(name);
    }

    @Nullable
    @Override
    default <A extends Annotation> A findAnnotationOnBean(String beanName, Class<A> annotationType) throws BeanException {
        return getBeanFactory().findAnnotationOnBean(beanName, annotationType);
    }

    @Override
    default <T> String[] getBeanNamesForType(Class<T> classes) {
        return getBeanFactory().getBeanNamesForType(classes);
    }

    @NotNull
    @Override
    default <T> Map<String, Class<? extends T>> getBeanClassForType(@NotNull Class<T> classes) {
        return getBeanFactory().getBeanClassForType(classes);
    }

    @Override
    default <A extends Annotation> String[] getBeanNamesForAnnotation(Class<A> annotationType) {
        return getBeanFactory().getBeanNamesForAnnotation(annotationType);
    }

    /**
     * Property access goes to the environment unchanged. The Class and TypeDescriptor overloads
     * differ only in how the target type is described, and the required variants declare
     * IllegalStateException.
     */
    @Override
    default boolean containsProperty(@NotNull String key) {
        return getEnvironment().containsProperty(key);
    }

    @Nullable
    @Override
    default Object getProperty(@NotNull String key) {
        return getEnvironment().getProperty(key);
    }

    @NotNull
    @Override
    default Object getProperty(@NotNull String key, @NotNull Object defaultValue) {
        return getEnvironment().getProperty(key, defaultValue);
    }

    @Nullable
    @Override
    default <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType) {
        return getEnvironment().getProperty(key, targetType);
    }

    @Nullable
    @Override
    default <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor) {
        return getEnvironment().getProperty(key, typeDescriptor);
    }

    @NotNull
    @Override
    default <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType, @NotNull T defaultValue) {
        return getEnvironment().getProperty(key, targetType, defaultValue);
    }

    @NotNull
    @Override
    default <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor, @NotNull T defaultValue) {
        return getEnvironment().getProperty(key, typeDescriptor, defaultValue);
    }

    @NotNull
    @Override
    default Object getRequiredProperty(@NotNull String key) throws IllegalStateException {
        return getEnvironment().getRequiredProperty(key);
    }

    @NotNull
    @Override
    default <T> T getRequiredProperty(@NotNull String key, @NotNull Class<T> targetType) throws IllegalStateException {
        return getEnvironment().getRequiredProperty(key, targetType);
    }

    @NotNull
    @Override
    default <T> T getRequiredProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor) throws IllegalStateException {
        return getEnvironment().getRequiredProperty(key, typeDescriptor);
    }

    /**
     * Placeholder resolution; the required form declares IllegalArgumentException.
     */
    @NotNull
    @Override
    default String resolvePlaceholders(@NotNull String text) {
        return getEnvironment().resolvePlaceholders(text);
    }

    @NotNull
    @Override
    default String resolveRequiredPlaceholders(@NotNull String text) throws IllegalArgumentException {
        return getEnvironment().resolveRequiredPlaceholders(text);
    }

    /**
     * Listener management forwards to the multicaster one call at a time, with no bookkeeping in
     * the context.
     */
    @Override
    default void addApplicationListener(ApplicationListener<?> listener) {
        getEventMulticaster().addApplicationListener(listener);
    }

    @Override
    default void addApplicationListeners(List<ApplicationListener<?>> listeners) {
        getEventMulticaster().addApplicationListeners(listeners);
    }

    @Override
    default void removeApplicationListener(ApplicationListener<?> listener) {
        getEventMulticaster().removeApplicationListener(listener);
    }

    @Override
    default void removeApplicationListeners(Predicate<ApplicationListener<?>> predicate) {
        getEventMulticaster().removeApplicationListeners(predicate);
    }

    @Override
    default void removeAllListeners() {
        getEventMulticaster().removeAllListeners();
    }

    /**
     * Returns the multicaster's CompositeFuture as is, leaving it to the caller whether to wait
     * for the listeners' results.
     */
    @Override
    default <E extends ApplicationEvent> CompositeFuture publishEvent(E event) {
        return getEventMulticaster().publishEvent(event);
    }

}
