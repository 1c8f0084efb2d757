/*
 * Loads application configuration through a Vert.x ConfigRetriever built from the registered
 * stores, and hands each merged result to updateConfig. doInit drops any earlier retriever and
 * blocks until a fresh one has loaded. startEnvironmentChangeMonitoring deploys one verticle that
 * reloads on a timer. The retriever and the Vert.x instance are created lazily on first use and
 * then shared by init and the timer.
 */
package cc.melvilor.mirage.env;

import cc.melvilor.mirage.utils.FutureUtils;

import io.vertx.config.ConfigRetriever;
import io.vertx.config.ConfigRetrieverOptions;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 {@link ConfigRetriever} 高级抽象实现
 */
public class VertxConfigEnvironment extends AbstractEnvironment {

    private static final Logger log = LoggerFactory.getLogger(VertxConfigEnvironment.class);

    @Nullable
    private Vertx vertx;

    private ConfigRetriever configRetriever;

    /**
     * Milliseconds between reloads. It is volatile because the timer chain reads it while other
     * callers may set it.
     */
    private volatile long refresh = 5000;

    @Override
    protected void doInit() {
        // init loads again after registering the active profile's stores, so the retriever is
        // rebuilt from the current store list on each load.
        if (Objects.nonNull(this.configRetriever)) {
            this.configRetriever.close();
            this.configRetriever = null;
        }
        // Blocks the caller until the stores are read and updateConfig has taken the result.
        FutureUtils.await(loadConfig(getConfigRetriever()));
    }

    @Override
    public void startEnvironmentChangeMonitoring() {
        // Overrides any value given through setRefresh with the bound environment property.
        refresh = getEnvironmentProperties().getRefresh();
        DeploymentOptions deploymentOptions = new DeploymentOptions();
        deploymentOptions.setInstances(1);
        // Uses a single instance so only one timer chain runs, and waits until the deployment
        // finishes.
        FutureUtils.await(getVertx().deployVerticle(new EnvironmentVerticle(), deploymentOptions));
    }

    /**
     * 配置文件刷新 verticle，默认5秒刷新一次
     */
    private class EnvironmentVerticle extends AbstractVerticle {

        private long timerId = -1;

        @Override
        public void start() {
            refreshAfterSomeTime();
        }

        protected void refreshAfterSomeTime() {
            // The retriever is looked up again each round, so the next timer uses a retriever
            // rebuilt by a later init.
            ConfigRetriever configRetriever = getConfigRetriever();
            // The check runs every round, so setting refresh to zero or less ends the chain once
            // the pending timer has fired.
            if (refresh <= 0) return;
            timerId = vertx.setTimer(refresh, id -> loadConfig(configRetriever)
                    .onFailure(cause -> {
                        if (log.isWarnEnabled())
                            log.warn("刷新配置信息发生例外！", cause);
                    })
                    .onComplete(ar -> {
                        // Rescheduling only after a load completes keeps loads from overlapping. A
                        // failed load also reschedules, so the chain keeps going.
                        refreshAfterSomeTime();
                    }));

        }

        @Override
        public void stop() {
            // Vert.x timer ids start at zero, and -1 means no timer was ever set.
            if (timerId >= 0) {
                vertx.cancelTimer(timerId);
            }
        }

    }

    protected ConfigRetriever getConfigRetriever() {
        // Built from getRetrieverOptions at that moment, so it reflects the stores registered
        // before this call.
        if (Objects.isNull(configRetriever)) {
            configRetriever = ConfigRetriever.create(getVertx(), getRetrieverOptions());
        }
        return configRetriever;
    }

    @NotNull
    public Vertx getVertx() {
        if (Objects.isNull(vertx)) {
            vertx = Vertx.vertx();
        }
        return vertx;
    }

    /**
     * 加载配置信息
     */
    public Future<JsonObject> loadConfig(
            @NotNull Vertx vertx,
            @NotNull ConfigRetrieverOptions retrieverOptions) {
        // A negative scan period turns off the retriever's own periodic scanning, so this one-off
        // retriever reads once.
        retrieverOptions.setScanPeriod(-1);
        ConfigRetriever configRetriever = ConfigRetriever.create(vertx, retrieverOptions);
        // Closed once the load completes, since its stores are read until then.
        return loadConfig(configRetriever).onComplete(ar -> configRetriever.close());
    }

    /**
     * 加载配置信息
     */
    public Future<JsonObject> loadConfig(@NotNull ConfigRetriever configRetriever) {
        // The returned future yields the loaded config only after updateConfig completes. A
        // failure in either step fails it.
        return configRetriever.getConfig()
                .compose(config -> updateConfig(config)
                        .map(unused -> config));
    }

    public void setVertx(@Nullable Vertx vertx) {
        this.vertx = vertx;
    }

    public void setRefresh(long refresh) {
        this.refresh = refresh;
    }

}
