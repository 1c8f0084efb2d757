/*
 * Event marking that an application context has finished starting, carrying that context.
 */
package cc.melvilor.mirage.core.event;

import cc.melvilor.mirage.core.ApplicationContext;

/**
 * 此事件触发于 {@link ApplicationContext} 完成启动之后
 */
public class ContextFinishStartEvent extends ApplicationContextEvent {

    public ContextFinishStartEvent(ApplicationContext applicationContext) {
        super(applicationContext);
    }

}
