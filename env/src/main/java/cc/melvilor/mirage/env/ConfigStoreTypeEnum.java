package cc.melvilor.mirage.env;

/**
 * 配置源类型
 */
public enum ConfigStoreTypeEnum {

    /**
     * 文件
     */
    file,
    /**
     * classpath环境下路径
     */
    classpath,
    /**
     * 内置配置源，此配置源主要用来注入json格式的配置源
     */
    json,
    /**
     * 远程http协议
     */
    http,
    /**
     * 系统与环境变量配置源
     */
    env,
    /**
     * java虚拟机
     */
    sys;

}
