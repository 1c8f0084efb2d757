/*
 * Builds the three components behind the context. The bean factory scans with the given class
 * loader, evaluates conditions against this context and runs a post-processor for context
 * awareness. The environment is fed by the classpath yaml file and process environment variables,
 * and the event multicaster is a fresh instance. After the inherited default binding, every
 * ApplicationListener bean is added to the multicaster.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.bean.GenericBeanFactory;
import cc.melvilor.mirage.bean.impl.ClassPathClassScanner;
import cc.melvilor.mirage.core.impl.ApplicationAnnotationConditionHandler;
import cc.melvilor.mirage.core.impl.ApplicationContextAwareProcessor;
import cc.melvilor.mirage.env.ConfigurableEnvironment;
import cc.melvilor.mirage.env.support.ClasspathTypeProperties;
import cc.melvilor.mirage.env.support.EnvTypeProperties;
import cc.melvilor.mirage.env.support.JsonConfigStore;
import cc.melvilor.mirage.env.support.YamlConfigStore;
import cc.melvilor.mirage.utils.ClassUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 通用的应用上下文：基于注解的 bean 工厂、vertx 配置中心的环境（可选的 classpath 下 application.yaml 与进程环境变量）
 * 与默认的事件广播器
 */
public class GenericApplicationContext extends AbstractApplicationContext {

    /**
     * 默认的应用配置文件
     */
    public static final String APPLICATION_CONFIG = "application.yaml";

    /**
     * 扫描与加载类使用的类加载器
     */
    @NotNull
    private final ClassLoader classLoader;

    public GenericApplicationContext() {
        // Fails with a NullPointerException if no default class loader is available.
        this(Objects.requireNonNull(ClassUtil.getDefaultClassLoader()));
    }

    public GenericApplicationContext(@NotNull ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @NotNull
    @Override
    protected ConfigurableBeanFactory doBeanFactory() {
        GenericBeanFactory beanFactory = new GenericBeanFactory(new ClassPathClassScanner(classLoader),
                new ApplicationAnnotationConditionHandler(this));
        // The processor holds this context, so aware callbacks and @EnvValue members are filled as
        // each bean is created.
        beanFactory.addBeanPostProcessor(new ApplicationContextAwareProcessor(this));
        return beanFactory;
    }

    @NotNull
    @Override
    protected ConfigurableEnvironment doEnvironment() {
        GenericApplicationEnvironment environment = new GenericApplicationEnvironment(this);
        // Registered in this order: the classpath yaml first, then environment variables.
        environment.registerConfig(new YamlConfigStore(new ClasspathTypeProperties(APPLICATION_CONFIG), true));
        environment.registerConfig(new JsonConfigStore(new EnvTypeProperties(), true));
        return environment;
    }

    @NotNull
    @Override
    protected ApplicationEventMulticaster doEventMulticaster() {
        return new ApplicationEventMulticasterImpl();
    }

    /**
     * 另外把所有 {@link ApplicationListener} bean 注册到事件广播器
     */
    @Override
    protected void initDefaultBind() {
        super.initDefaultBind();
        // Runs after the inherited binding. Each ApplicationListener bean found by raw type is
        // registered, whatever event type it listens for.
        getBeanByType(ApplicationListener.class).values().forEach(this::addApplicationListener);
    }

}
