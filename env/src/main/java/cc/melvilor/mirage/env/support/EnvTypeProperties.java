/*
 * Type properties for the env source. The type is always env, and the same JsonObject, empty at
 * construction, is returned each time so callers can fill it.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreTypeEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.core.json.JsonObject;

/**
 * 系统与环境变量属性
 */
public class EnvTypeProperties implements ConfigStoreTypeProperties {

    private final JsonObject properties = new JsonObject();

    @Override
    public ConfigStoreTypeEnum getType() {
        return ConfigStoreTypeEnum.env;
    }

    @Override
    public JsonObject getProperties() {
        return properties;
    }

}
