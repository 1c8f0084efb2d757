package cc.melvilor.mirage.core;

import io.vertx.core.CompositeFuture;

import java.util.List;
import java.util.function.Predicate;

/**
 * 能够管理多个 {@link ApplicationListener} 监听器并将应用事件发布到它们
 */
public interface ApplicationEventMulticaster {

    /**
     * 添加一个监听器
     */
    void addApplicationListener(ApplicationListener<?> listener);

    /**
     * 添加多个监听器
     */
    void addApplicationListeners(List<ApplicationListener<?>> listeners);

    /**
     * 根据监听器移除指定监听器
     */
    void removeApplicationListener(ApplicationListener<?> listener);

    /**
     * 根据条件移除监听器
     */
    void removeApplicationListeners(Predicate<ApplicationListener<?>> predicate);

    /**
     * 移除所有的监听器
     */
    void removeAllListeners();

    /**
     * 发布指定应用事件到所有订阅该事件的监听器
     */
    <E extends ApplicationEvent> CompositeFuture publishEvent(E event);

}
