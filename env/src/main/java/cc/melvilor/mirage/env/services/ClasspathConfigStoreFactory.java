/*
 * Vert.x config store factory registered under the type name classpath. It builds a
 * ClasspathConfigStore from the given Vert.x instance and the store's configuration.
 */
package cc.melvilor.mirage.env.services;

import io.vertx.config.spi.ConfigStore;
import io.vertx.config.spi.ConfigStoreFactory;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

/**
 * classpath 配置源工厂
 */
public class ClasspathConfigStoreFactory implements ConfigStoreFactory {

    @Override
    public String name() {
        return "classpath";
    }

    @Override
    public ConfigStore create(Vertx vertx, JsonObject configuration) {
        return new ClasspathConfigStore(vertx, configuration);
    }
}
