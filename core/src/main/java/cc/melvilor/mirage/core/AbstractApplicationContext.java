/*
 * Base application context that creates its bean factory, environment and event multicaster lazily
 * through the three abstract do* hooks, then runs a fixed startup sequence. start() stamps the
 * startup time and initializes the environment before the bean factory. It then registers the
 * verticle factory bean with Vert.x and publishes the finish-start event, waiting on the
 * listeners' combined outcome. Only after logging completion does it turn on environment change
 * monitoring. stop() is also attached to a JVM shutdown hook and hands the Vert.x close future to
 * FutureUtils.await.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.ConfigurableBeanFactory;
import cc.melvilor.mirage.core.event.ContextFinishStartEvent;
import cc.melvilor.mirage.env.ConfigurableEnvironment;
import cc.melvilor.mirage.utils.FutureUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractApplicationContext implements ConfigurableApplicationContext {

    private static final Logger log = LoggerFactory.getLogger(AbstractApplicationContext.class);

    /**
     * 内置的 bean 工厂实现
     */
    private ConfigurableBeanFactory configurableBeanFactory;

    /**
     * 可配置的环境
     */
    private ConfigurableEnvironment configurableEnvironment;

    /**
     * 上下文的事件广播器
     */
    private ApplicationEventMulticaster applicationEventMulticaster;

    /**
     * 启动日期
     */
    private long startupDate;

    /**
     * Vertx 实现
     */
    @Nullable
    private Vertx vertx;

    public AbstractApplicationContext() {
        // 添加关闭钩子
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
    }

    @Override
    public Vertx getVertx() {
        // The bean is looked up only while the field is null, so after one successful lookup every
        // later call reuses the same instance.
        if (Objects.isNull(vertx)) {
            vertx = getBean(Vertx.class);
        }
        return vertx;
    }

    @Override
    public long getStartupDate() {
        return startupDate;
    }

    @NotNull
    @Override
    public ConfigurableBeanFactory getBeanFactory() {
        // doBeanFactory() runs on the first call only; start() and later callers all receive that
        // one instance, and the same pattern applies to the environment and multicaster below.
        if (Objects.nonNull(configurableBeanFactory)) return configurableBeanFactory;
        configurableBeanFactory = doBeanFactory();
        return configurableBeanFactory;
    }

    /**
     * 创建 Bean 工厂
     */
    @NotNull
    protected abstract ConfigurableBeanFactory doBeanFactory();

    @NotNull
    @Override
    public ConfigurableEnvironment getEnvironment() {
        if (Objects.nonNull(configurableEnvironment)) return configurableEnvironment;
        configurableEnvironment = doEnvironment();
        return configurableEnvironment;
    }

    /**
     * 创建环境实现
     */
    @NotNull
    protected abstract ConfigurableEnvironment doEnvironment();

    @NotNull
    @Override
    public ApplicationEventMulticaster getEventMulticaster() {
        if (Objects.nonNull(applicationEventMulticaster)) return applicationEventMulticaster;
        applicationEventMulticaster = doEventMulticaster();
        return applicationEventMulticaster;
    }

    /**
     * 创建一个事件广播器
     */
    @NotNull
    protected abstract ApplicationEventMulticaster doEventMulticaster();

    @Override
    public void start() {
        // Set before any initialization, so getStartupDate() returns 0 until start() has been
        // called.
        startupDate = System.currentTimeMillis();

        // 获取 Bean 工厂和环境
        ConfigurableBeanFactory beanFactory = getBeanFactory();
        ConfigurableEnvironment environment = getEnvironment();

        // 初始化环境
        environment.init();

        // 初始化 Bean 工厂
        beanFactory.init();

        // 初始化默认绑定
        initDefaultBind();

        // 发布上下文启动完成事件
        publishFinishStartEvent();

        // 上下文启动完成
        finishStart();

        // 开启配置变更监听
        environment.startEnvironmentChangeMonitoring();
    }

    /**
     * 发布完成启动事件
     */
    protected void publishFinishStartEvent() {
        // Bridges the multicaster's CompositeFuture into a Promise and passes its future to
        // FutureUtils.await, so start() moves on to finishStart() only after this step has an
        // outcome.
        ApplicationEventMulticaster eventMulticaster = getEventMulticaster();
        Promise<Void> promise = Promise.promise();
        CompositeFuture compositeFuture = eventMulticaster.publishEvent(new ContextFinishStartEvent(this));
        compositeFuture.onComplete(asyncResult -> {
            if (asyncResult.succeeded()) {
                promise.complete();
            } else {
                if (log.isErrorEnabled()) {
                    // On failure the index walks every listener future in the composite; only
                    // entries with a non-null cause, the failed ones, are logged.
                    for (int i = 0; i < compositeFuture.size(); i++) {
                        Throwable cause = compositeFuture.cause(i);
                        if (Objects.nonNull(cause)) {
                            log.error("上下文事件监听器处理异常！", cause);
                        }
                    }
                }
                // The promise carries just this message; the individual listener causes appear
                // only in the log entries above.
                promise.fail("发布上下文启动完成事件出现例外！");
            }
        });
        FutureUtils.await(promise.future());
    }

    @Override
    public void stop() {
        // Closes whatever getVertx() resolves, which performs the bean lookup here if nothing
        // cached it earlier.
        FutureUtils.await(getVertx().close());
    }

    protected void initDefaultBind() {
        // Registers the bean-provided ApplicationContextVerticleFactory with Vert.x so deployments
        // by a name carrying its prefix are resolved through it.
        registerVerticleFactory(getBean(ApplicationContextVerticleFactory.class));
    }

    /**
     * 完成启动
     */
    protected void finishStart() {
        if (log.isInfoEnabled()) {
            log.info("应用上下文启动完成");
        }
    }

}
