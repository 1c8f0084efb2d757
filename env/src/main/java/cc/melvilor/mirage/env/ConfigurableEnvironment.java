package cc.melvilor.mirage.env;

/**
 * 扩展的配置化环境实现
 */
public interface ConfigurableEnvironment extends Environment {

    /**
     * 注册默认应用程序配置
     */
    void registerConfig(ConfigStore configStore);

    /**
     * 注册默认应用程序配置
     */
    void registerConfigToHead(ConfigStore configStore);

    /**
     * 将配置信息插入一个已注册的配置之前面
     *
     * @param configStore 注册的配置源
     * @param anchorStore 定点添加在此配置源之前
     */
    void registerConfigBeforeOf(ConfigStore configStore, ConfigStore anchorStore);

    /**
     * 将配置信息插入一个已注册的配置之后面
     *
     * @param configStore 注册的配置源
     * @param anchorStore 定点添加在此配置源之后
     */
    void registerConfigAfterOf(ConfigStore configStore, ConfigStore anchorStore);

    /**
     * 初始化
     */
    void init();

    /**
     * 启动环境配置变化监听
     */
    void startEnvironmentChangeMonitoring();

}
