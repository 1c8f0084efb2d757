/*
 * Store type properties for a classpath resource: the type is classpath and the only setting is
 * path, held in a JsonObject that AbstractConfigStore copies into each set of store options.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreTypeEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.core.json.JsonObject;

/**
 * classpath 环境下路径的配置源属性
 */
public class ClasspathTypeProperties implements ConfigStoreTypeProperties {

    private final JsonObject properties;

    public ClasspathTypeProperties(String path) {
        this.properties = new JsonObject().put("path", path);
    }

    @Override
    public ConfigStoreTypeEnum getType() {
        return ConfigStoreTypeEnum.classpath;
    }

    @Override
    public JsonObject getProperties() {
        return properties;
    }

}
