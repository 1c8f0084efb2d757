/*
 * Describes one configuration source: its type comes from its type properties, and it also reports
 * its format, whether it is optional, and the Vert.x store options built for it.
 */
package cc.melvilor.mirage.env;

import io.vertx.config.ConfigStoreOptions;

/**
 * 配置源
 */
public interface ConfigStore {

    /**
     * 配置源类型
     */
    default ConfigStoreTypeEnum getType() {
        return getStoreTypeProperties().getType();
    }

    /**
     * 配置源类型属性
     */
    ConfigStoreTypeProperties getStoreTypeProperties();

    /**
     * 配置类型
     */
    ConfigStoreFormatEnum getFormat();

    /**
     * 可选配置源
     */
    boolean isOptional();

    /**
     * 获取配置源属性
     */
    ConfigStoreOptions getConfigStoreOptions();

}
