/*
 * Mutable holder describing an environment change as two JSON objects: one for entries that were
 * updated and one for entries that were deleted. With the no-argument constructor both stay null
 * until their setters are called.
 */
package cc.melvilor.mirage.core.support;

import io.vertx.core.json.JsonObject;

@SuppressWarnings("ALL")
public class EnvironmentDiffConfig {

    /**
     * 变更的差异配置
     */
    private JsonObject updateConfig;

    /**
     * 删除的配置项
     */
    private JsonObject deleteConfig;

    public void setUpdateConfig(JsonObject updateConfig) {
        this.updateConfig = updateConfig;
    }

    public void setDeleteConfig(JsonObject deleteConfig) {
        this.deleteConfig = deleteConfig;
    }

    public JsonObject getUpdateConfig() {
        return updateConfig;
    }

    public JsonObject getDeleteConfig() {
        return deleteConfig;
    }

    public EnvironmentDiffConfig() {
    }

    public EnvironmentDiffConfig(JsonObject updateConfig, JsonObject deleteConfig) {
        this.updateConfig = updateConfig;
        this.deleteConfig = deleteConfig;
    }
}
