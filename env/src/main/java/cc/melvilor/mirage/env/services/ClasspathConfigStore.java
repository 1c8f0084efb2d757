/*
 * A Vert.x config store that reads a whole classpath resource into a Buffer on a worker thread, so
 * the blocking read stays off the event loop.
 */
package cc.melvilor.mirage.env.services;

import io.vertx.config.spi.ConfigStore;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 从类路径读取资源的 vertx 配置源，资源不存在时失败（可选的配置源因此被跳过）
 */
public class ClasspathConfigStore implements ConfigStore {

    @NotNull
    private final Vertx vertx;

    /**
     * 类路径下的资源路径
     */
    @NotNull
    private final String path;

    public ClasspathConfigStore(@NotNull Vertx vertx, @NotNull JsonObject configuration) {
        this.vertx = vertx;
        // The path is required when the store is built, so a configuration without one fails
        // immediately with NullPointerException.
        this.path = Objects.requireNonNull(configuration.getString("path"), "classpath 配置源缺少 path");
    }

    @Override
    public Future<Buffer> get() {
        return vertx.executeBlocking(promise -> {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Falls back to this class's own loader when the current thread has no context loader.
            if (Objects.isNull(classLoader)) classLoader = ClasspathConfigStore.class.getClassLoader();
            // Class loader resource names have no leading slash, so "/env/base.yaml" and
            // "env/base.yaml" read the same resource.
            try (InputStream in = classLoader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path)) {
                if (Objects.isNull(in)) {
                    // A missing resource becomes a failed future carrying FileNotFoundException.
                    throw new FileNotFoundException("类路径下找不到 " + path);
                }
                promise.complete(Buffer.buffer(in.readAllBytes()));
            } catch (Exception e) {
                promise.fail(e);
            }
        }, false);
    }

}
