package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.aware.Aware;

import org.jetbrains.annotations.NotNull;

/**
 * 需要获取所属 {@link ApplicationContext} 的对象实现此接口，由上下文注入应用上下文实例。
 */
public interface ApplicationContextAware extends Aware {

    /**
     * 由 {@link ApplicationContext} 负责注入。
     *
     * @param applicationContext 所属的应用上下文实例
     */
    void setApplicationContext(@NotNull ApplicationContext applicationContext);

}
