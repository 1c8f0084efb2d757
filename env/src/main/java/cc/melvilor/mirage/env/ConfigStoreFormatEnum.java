/*
 * Lists the formats a configuration source can be read in.
 */
package cc.melvilor.mirage.env;

/**
 * 配置类型
 */
public enum ConfigStoreFormatEnum {
    properties,
    yaml,
    json,
    /**
     * 前置或特殊配置类型
     */
    no
}
