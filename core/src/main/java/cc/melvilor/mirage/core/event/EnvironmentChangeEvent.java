/*
 * Event for an environment change, carrying the configuration before and after and their
 * EnvironmentDiffConfig. The getters return the stored JsonObject instances themselves.
 */
package cc.melvilor.mirage.core.event;

import cc.melvilor.mirage.core.support.EnvironmentDiffConfig;
import cc.melvilor.mirage.env.Environment;

import io.vertx.core.json.JsonObject;

import org.jetbrains.annotations.NotNull;

/**
 * 环境刷新后配置发生变化时发布，带有新旧配置与两者的差异
 */
public class EnvironmentChangeEvent extends EnvironmentEvent {

    @NotNull
    private final JsonObject oldConfig;

    @NotNull
    private final JsonObject newConfig;

    /**
     * In the context test, going from live.value=1, other.value=1, other.gone=x to live.value=2,
     * other.value=3 gives both values as updates and other.gone as a deletion.
     */
    @NotNull
    private final EnvironmentDiffConfig diffConfig;

    public EnvironmentChangeEvent(@NotNull Environment environment, @NotNull JsonObject oldConfig,
                                  @NotNull JsonObject newConfig, @NotNull EnvironmentDiffConfig diffConfig) {
        super(environment);
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.diffConfig = diffConfig;
    }

    /**
     * @return 变化前的配置
     */
    @NotNull
    public JsonObject getOldConfig() {
        return oldConfig;
    }

    /**
     * @return 变化后的配置
     */
    @NotNull
    public JsonObject getNewConfig() {
        return newConfig;
    }

    /**
     * @return 更新与删除的配置项
     */
    @NotNull
    public EnvironmentDiffConfig getDiffConfig() {
        return diffConfig;
    }

}
