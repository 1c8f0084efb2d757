/*
 * Turns a store's type properties, together with the format its subclass picks, into the Vert.x
 * ConfigStoreOptions that the environment gathers in registration order. The type and settings
 * come from the type properties object, and the optional flag is fixed when the store is built.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStore;
import cc.melvilor.mirage.env.ConfigStoreFormatEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.config.ConfigStoreOptions;

/**
 * 配置源的基础实现：类型与属性来自类型属性，格式由子类决定
 */
public abstract class AbstractConfigStore implements ConfigStore {

    private final ConfigStoreTypeProperties storeTypeProperties;

    private final boolean optional;

    protected AbstractConfigStore(ConfigStoreTypeProperties storeTypeProperties) {
        // Stores built without a flag are required, so they are not optional.
        this(storeTypeProperties, false);
    }

    protected AbstractConfigStore(ConfigStoreTypeProperties storeTypeProperties, boolean optional) {
        this.storeTypeProperties = storeTypeProperties;
        this.optional = optional;
    }

    @Override
    public ConfigStoreTypeProperties getStoreTypeProperties() {
        return storeTypeProperties;
    }

    @Override
    public boolean isOptional() {
        return optional;
    }

    @Override
    public ConfigStoreOptions getConfigStoreOptions() {
        ConfigStoreFormatEnum format = getFormat();
        return new ConfigStoreOptions()
                .setType(getType().name())
                .setFormat(ConfigStoreFormatEnum.no == format ? null : format.name())
                .setOptional(optional)
                .setConfig(storeTypeProperties.getProperties().copy());
    }

}
