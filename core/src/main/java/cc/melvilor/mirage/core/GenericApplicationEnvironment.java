/*
 * Supplies application configuration through the inherited Vert.x config support and announces
 * changes to it. doInit loads the configuration once through a small temporary Vert.x instance
 * that it closes afterwards. When the configuration changes, configChange diffs old and new with
 * diffConfig, recursing into nested JsonObjects. It then publishes the result in an
 * EnvironmentChangeEvent through the application context. That context field is shared by getVertx
 * and publishing, and setApplicationContext can replace it.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.core.event.EnvironmentChangeEvent;
import cc.melvilor.mirage.core.support.EnvironmentDiffConfig;
import cc.melvilor.mirage.env.VertxConfigEnvironment;
import cc.melvilor.mirage.utils.FutureUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.json.JsonObject;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用的应用环境，使用 vertx 配置中心功能
 */
public class GenericApplicationEnvironment extends VertxConfigEnvironment {

    private static final Logger log = LoggerFactory.getLogger(GenericApplicationEnvironment.class);

    /**
     * 应用启动上下文
     */
    private ApplicationContext applicationContext;

    public GenericApplicationEnvironment(@NotNull ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    protected void doInit() {

        // 使用临时的 vertx 对象来提前加载配置文件
        VertxOptions options = new VertxOptions();
        // One thread per pool is enough, since this instance only loads configuration and is
        // closed as soon as loading ends.
        options.setEventLoopPoolSize(1);
        options.setWorkerPoolSize(1);
        options.setInternalBlockingPoolSize(1);

        Vertx vertx = Vertx.vertx(options);
        try {
            FutureUtils.await(loadConfig(vertx, getRetrieverOptions()));
        } finally {
            // 关闭 vertx 对象
            try {
                // A close failure is logged instead of thrown, so it does not replace an exception
                // already raised by the config load in the try block.
                FutureUtils.await(vertx.close());
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("临时的 vertx 对象释放发生例外！", e);
                }
            }
        }
    }

    @Override
    public Vertx getVertx() {
        // Delegates to the current context, so the result follows any later setApplicationContext
        // call.
        return applicationContext.getVertx();
    }

    @Override
    protected Future<Void> configChange(JsonObject oldConfig, JsonObject newConfig) {
        return publishEnvironmentChangeEvent(oldConfig, newConfig, diffConfig(oldConfig, newConfig));
    }

    /**
     * 发布环境变更事件
     *
     * @param oldConfig            老的配置
     * @param newConfig            新的配置
     * @param environmentDiffConfig 变更的配置
     * @return 等待回复
     */
    protected Future<Void> publishEnvironmentChangeEvent(JsonObject oldConfig,
                                                         JsonObject newConfig,
                                                         EnvironmentDiffConfig environmentDiffConfig) {
        CompositeFuture compositeFuture = applicationContext.publishEvent(
                new EnvironmentChangeEvent(this, oldConfig, newConfig, environmentDiffConfig));
        Promise<Void> promise = Promise.promise();

        compositeFuture.onComplete(ar -> {
            if (ar.succeeded()) {
                promise.complete();
            } else {
                if (log.isErrorEnabled()) {
                    // Each listener's future is checked; those that succeeded have no cause and
                    // are skipped, so each failing listener is logged separately.
                    for (int i = 0; i < compositeFuture.size(); i++) {
                        Throwable cause = compositeFuture.cause(i);
                        if (Objects.isNull(cause)) continue;
                        log.error("配置变更事件监听器处理异常！", cause);
                    }
                }
                promise.fail("发布配置变更事件出现例外！");
            }
        });

        return promise.future();
    }

    /**
     * 对比两个配置，找到新旧配置的更新值和删除值。
     *
     * @param oldConfig 旧的配置
     * @param newConfig 新的配置
     * @return 新旧配置的差分
     */
    protected EnvironmentDiffConfig diffConfig(@NotNull JsonObject oldConfig,
                                               @NotNull JsonObject newConfig) {
        // Example: old {"a":1,"b":2,"c":{"x":1,"y":2}} and new {"a":1,"b":3,"c":{"x":1}} give
        // update {"b":3} and delete {"c":{"y":2}}; a is equal, b changes to a plain value, c
        // recurses and y is missing from the new object.
        JsonObject updateConfig = new JsonObject();
        JsonObject deleteConfig = new JsonObject();

        // Keys of newConfig are visited here, and keys that vanish from it after the loop.
        for (Map.Entry<String, Object> entry : newConfig) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // getValue returns null both for a missing key and for an explicit null, so the two
            // cases are treated alike.
            Object oldValue = oldConfig.getValue(key);

            if (Objects.isNull(value) && Objects.isNull(oldValue)) {
                continue;
            }

            // 新的存在，老的不存在，则为更新
            if (Objects.isNull(oldValue)) {
                updateConfig.put(key, value);
                continue;
            }

            // 新的内容不存在，老的存在，则为删除
            if (Objects.isNull(value)) {
                // Reached when newConfig holds the key with a null value; the old value is
                // recorded as deleted.
                deleteConfig.put(key, oldValue);
                continue;
            }

            // 都存在，判断老的内容是否需要更新
            if (!value.equals(oldValue)) {
                // 递归比较内部内容
                if (value instanceof JsonObject && oldValue instanceof JsonObject) {
                    // Nested objects keep their path: {"db":{"port":1}} -> {"db":{"port":2}} yields
                    // update {"db":{"port":2}}.
                    EnvironmentDiffConfig diffConfig = diffConfig((JsonObject) oldValue, (JsonObject) value);
                    // Nested parts are added only when non-empty; unequal objects can still give
                    // an empty diff, e.g. old {"k":null} against new {} adds nothing for the key.
                    if (!diffConfig.getUpdateConfig().isEmpty()) {
                        updateConfig.put(key, diffConfig.getUpdateConfig());
                    }
                    if (!diffConfig.getDeleteConfig().isEmpty()) {
                        deleteConfig.put(key, diffConfig.getDeleteConfig());
                    }
                } else {
                    // Any other change, including a switch between an object and a plain value,
                    // stores the new value whole.
                    updateConfig.put(key, value);
                }
            }
        }

        // 老的存在，新的不存在，则为删除
        for (Map.Entry<String, Object> entry : oldConfig) {
            // Keys still present in newConfig were handled in the first loop, and null old values
            // are not reported as deletions.
            if (!newConfig.containsKey(entry.getKey()) && Objects.nonNull(entry.getValue())) {
                deleteConfig.put(entry.getKey(), entry.getValue());
            }
        }

        return new EnvironmentDiffConfig(updateConfig, deleteConfig);
    }

    /**
     * Replaces the context used by getVertx and by event publishing.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
