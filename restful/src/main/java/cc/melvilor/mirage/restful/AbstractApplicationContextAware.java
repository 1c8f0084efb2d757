/*
 * Stores the application context passed to setApplicationContext so that subclasses can read it
 * through obtainApplicationContext. A later call replaces the stored context.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.core.ApplicationContext;
import cc.melvilor.mirage.core.ApplicationContextAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 持有应用上下文的基类，没有设置上下文时 {@link #obtainApplicationContext()} 为 null
 */
public abstract class AbstractApplicationContextAware implements ApplicationContextAware {

    @Nullable
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(@NotNull ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 获取应用上下文，没有设置时为 null
     */
    @Nullable
    protected ApplicationContext obtainApplicationContext() {
        return applicationContext;
    }

}
