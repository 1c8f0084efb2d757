/*
 * Listener for one event type, reporting completion through the returned Future.
 */
package cc.melvilor.mirage.core;

import io.vertx.core.Future;

import org.jetbrains.annotations.NotNull;

/**
 * 应用程序事件监听器
 */
public interface ApplicationListener<E extends ApplicationEvent> {

    @NotNull
    Future<Void> onApplicationEvent(@NotNull E event);

}
