package cc.melvilor.mirage.env;

import cc.melvilor.mirage.bean.aware.Aware;

import org.jetbrains.annotations.NotNull;

/**
 * 环境 aware
 */
public interface EnvironmentAware extends Aware {

    /**
     * 设置运行时环境
     *
     * @param environment 运行时环境
     */
    void setEnvironment(@NotNull Environment environment);

}
