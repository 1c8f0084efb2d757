/*
 * Base for events raised about an application context: it keeps the context passed in at
 * construction and hands it to listeners.
 */
package cc.melvilor.mirage.core.event;

import cc.melvilor.mirage.core.ApplicationContext;
import cc.melvilor.mirage.core.ApplicationEvent;

/**
 * 此类是所有与 {@link ApplicationContext} 相关的事件的基类
 */
public abstract class ApplicationContextEvent implements ApplicationEvent {

    /**
     * Set once in the constructor and never changed, so every listener of one event sees the same
     * context.
     */
    private final ApplicationContext applicationContext;

    public ApplicationContextEvent(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 获取发生当前事件的 {@link ApplicationContext}
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
