package cc.melvilor.mirage.env;

import io.vertx.core.json.JsonObject;

/**
 * 配置源属性，按照不同的配置源对应不同的属性
 */
public interface ConfigStoreTypeProperties {

    /**
     * 配置源类型
     */
    ConfigStoreTypeEnum getType();

    /**
     * 获取属性
     */
    JsonObject getProperties();

}
