/*
 * A configuration source whose format is always yaml. The constructors pass the type properties,
 * and the optional flag when given, to AbstractConfigStore.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreFormatEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

/**
 * yaml 格式配置源
 */
public class YamlConfigStore extends AbstractConfigStore {

    public YamlConfigStore(ConfigStoreTypeProperties storeProperties) {
        super(storeProperties);
    }

    public YamlConfigStore(ConfigStoreTypeProperties storeProperties, boolean optional) {
        super(storeProperties, optional);
    }

    @Override
    public ConfigStoreFormatEnum getFormat() {
        return ConfigStoreFormatEnum.yaml;
    }

}
