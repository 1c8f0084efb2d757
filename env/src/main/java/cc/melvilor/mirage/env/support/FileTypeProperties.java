/*
 * Store type properties for a file on disk: the type is file and the only setting is path, held in
 * a JsonObject that AbstractConfigStore copies for each set of store options.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreTypeEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.core.json.JsonObject;

/**
 * 文件路径的配置源属性
 */
public class FileTypeProperties implements ConfigStoreTypeProperties {

    private final JsonObject properties;

    public FileTypeProperties(String path) {
        this.properties = new JsonObject().put("path", path);
    }

    @Override
    public ConfigStoreTypeEnum getType() {
        return ConfigStoreTypeEnum.file;
    }

    @Override
    public JsonObject getProperties() {
        return properties;
    }

}
