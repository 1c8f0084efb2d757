/*
 * A store read in the Vert.x properties format, with the hierarchical flag turned on in the
 * options it produces.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreFormatEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.config.ConfigStoreOptions;

/**
 * properties 格式配置源，点号分隔的键按层级读取，与 yaml、json 配置合并
 */
public class PropertiesConfigStore extends AbstractConfigStore {

    public PropertiesConfigStore(ConfigStoreTypeProperties storeProperties) {
        super(storeProperties);
    }

    public PropertiesConfigStore(ConfigStoreTypeProperties storeProperties, boolean optional) {
        super(storeProperties, optional);
    }

    @Override
    public ConfigStoreFormatEnum getFormat() {
        return ConfigStoreFormatEnum.properties;
    }

    @Override
    public ConfigStoreOptions getConfigStoreOptions() {
        ConfigStoreOptions options = super.getConfigStoreOptions();
        // This edits the copy that super just made, so the shared type properties are untouched.
        // With the flag set, "a.b=1" becomes {"a":{"b":1}}, while "value=1" stays a top-level key.
        options.getConfig().put("hierarchical", true);
        return options;
    }

}
