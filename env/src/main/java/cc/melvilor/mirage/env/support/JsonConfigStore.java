/*
 * A store whose content Vert.x parses as JSON. The type and settings come from whatever type
 * properties are passed in, and a store built without a flag is required.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreFormatEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

/**
 * json 格式配置源
 */
public class JsonConfigStore extends AbstractConfigStore {

    public JsonConfigStore(ConfigStoreTypeProperties storeProperties) {
        super(storeProperties);
    }

    public JsonConfigStore(ConfigStoreTypeProperties storeProperties, boolean optional) {
        super(storeProperties, optional);
    }

    @Override
    public ConfigStoreFormatEnum getFormat() {
        return ConfigStoreFormatEnum.json;
    }

}
