/*
 * Event that carries the environment whose configuration content changed during a refresh, so
 * listeners can read the updated values.
 */
package cc.melvilor.mirage.core.event;

import cc.melvilor.mirage.core.ApplicationEvent;
import cc.melvilor.mirage.env.Environment;

import org.jetbrains.annotations.NotNull;

/**
 * 此事件用于环境在刷新的情况下配置内容的变更
 */
public class EnvironmentEvent implements ApplicationEvent {

    /**
     * Fixed at construction and marked non-null, so the getter never returns null.
     */
    @NotNull
    private final Environment environment;

    public EnvironmentEvent(@NotNull Environment environment) {
        this.environment = environment;
    }

    /**
     * @return 配置内容变更后的环境
     */
    @NotNull
    public Environment getEnvironment() {
        return environment;
    }
}
