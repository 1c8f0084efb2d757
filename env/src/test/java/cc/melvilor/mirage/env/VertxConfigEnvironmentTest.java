/*
 * Runs VertxConfigEnvironment against real stores: a classpath yaml, a file in a temp directory, a
 * classpath properties file, a local http server and an optional missing resource. The tests check
 * merge order, the switch to an active profile, typed reads and defaults, placeholders, failure
 * when a required store is missing, and refresh. configChange is overridden to record each new
 * config, so the tests can count changes.
 */
package cc.melvilor.mirage.env;

import cc.melvilor.mirage.env.support.ClasspathTypeProperties;
import cc.melvilor.mirage.env.support.FileTypeProperties;
import cc.melvilor.mirage.env.support.HttpTypeProperties;
import cc.melvilor.mirage.env.support.JsonConfigStore;
import cc.melvilor.mirage.env.support.PropertiesConfigStore;
import cc.melvilor.mirage.env.support.YamlConfigStore;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class VertxConfigEnvironmentTest {

    /**
     * JUnit creates a new test instance for each method, so every test gets its own Vert.x and
     * environment, and close shuts that Vert.x down afterwards.
     */
    private final Vertx vertx = Vertx.vertx();

    private final List<JsonObject> changes = new CopyOnWriteArrayList<>();

    private final VertxConfigEnvironment environment = new VertxConfigEnvironment() {
        @Override
        protected Future<Void> configChange(JsonObject oldConfig, JsonObject newConfig) {
            changes.add(newConfig);
            return Future.succeededFuture();
        }
    };

    @TempDir
    Path dir;

    @AfterEach
    void close() {
        FutureUtils.await(vertx.close());
    }

    private VertxConfigEnvironment start() {
        // start always sets Vert.x before calling init, and it must only be called once every
        // store for the test is registered.
        environment.setVertx(vertx);
        environment.init();
        return environment;
    }

    @Test
    void loadsStoresInOrderAndSwitchesProfile() throws Exception {
        Path file = Files.writeString(dir.resolve("file.json"), "{\"server\":{\"port\":7070},\"file\":\"yes\"}");
        HttpServer server = FutureUtils.await(vertx.createHttpServer()
                .requestHandler(req -> req.response().end("{\"remote\":\"" + req.getHeader("X-Token") + "\"}"))
                .listen(0, "127.0.0.1"));
        environment.registerConfig(new YamlConfigStore(new ClasspathTypeProperties("env/base.yaml")));
        JsonConfigStore fileStore = new JsonConfigStore(new FileTypeProperties(file.toString()));
        environment.registerConfig(fileStore);
        // After these calls the order is [none, yaml, props, file, http]: props goes before file,
        // http goes after file, and none goes to the head. The profile stores are appended at the
        // end during init.
        environment.registerConfigBeforeOf(new PropertiesConfigStore(new ClasspathTypeProperties("env/extra.properties")), fileStore);
        environment.registerConfigAfterOf(new JsonConfigStore(HttpTypeProperties.of("http://127.0.0.1:" + server.actualPort() + "/c",
                Map.of("X-Token", "t1"))), fileStore);
        // Marked optional, so the missing none.json is skipped instead of failing init.
        environment.registerConfigToHead(new JsonConfigStore(new ClasspathTypeProperties("env/none.json"), true));
        start();

        assertEquals("yaml-app", environment.getProperty("mirage.application.name"));
        assertEquals("jdbc:test", environment.getProperty("db.url"));
        // The stored value is converted to Integer, so this passes whether the source held the
        // number as text or as a number.
        assertEquals(4, environment.getRequiredProperty("db.pool", Integer.class));
        assertEquals("yes", environment.getProperty("file"));
        assertEquals("t1", environment.getProperty("remote"));
        // the dev profile is registered last and overrides the file store
        assertEquals(9090, environment.getProperty("server.port", Integer.class));
        assertEquals(true, environment.getProperty("dev", Boolean.class));
        assertEquals("dev", environment.getEnvironmentProperties().getActive());
    }

    @Test
    void readsTypedValuesDefaultsAndPlaceholders() {
        environment.registerConfig(new YamlConfigStore(new ClasspathTypeProperties("env/base.yaml")));
        start();
        // The yaml list comes back as a JsonArray, and convert unwraps it to a List, which makes
        // it equal to List.of("a", "b").
        assertEquals(List.of("a", "b"), environment.getProperty("server.hosts", List.class));
        assertEquals("fallback", environment.getProperty("no.such", String.class, "fallback"));
        assertThrows(IllegalStateException.class, () -> environment.getRequiredProperty("no.such"));
        assertEquals("hello yaml-app on 9090", environment.resolvePlaceholders(environment.getProperty("server.greeting", String.class)));
        // The unresolvable ${no.such} stays as is, while ${none:y} has no value and falls back to
        // its default, "y".
        assertEquals("x ${no.such} y", environment.resolvePlaceholders("x ${no.such} ${none:y}"));
        assertThrows(IllegalArgumentException.class, () -> environment.resolveRequiredPlaceholders("${no.such}"));
    }

    @Test
    void missingRequiredStoreFailsInit() throws URISyntaxException {
        environment.registerConfig(new YamlConfigStore(new ClasspathTypeProperties("env/missing.yaml")));
        // init surfaces the failed load as a CompletionException whose cause is the
        // FileNotFoundException raised for a missing classpath resource.
        assertInstanceOf(FileNotFoundException.class, assertThrows(CompletionException.class, this::start).getCause());
    }

    @Test
    void refreshCallsConfigChangeOnceForAChangedFile() throws Exception {
        // The refresh entry is written the same way in both versions of the file, so value is the
        // only difference between them.
        Path file = Files.writeString(dir.resolve("live.properties"), "value=1\nmirage.environment.refresh=50");
        environment.registerConfig(new PropertiesConfigStore(new FileTypeProperties(file.toString())));
        start();
        // The first load already counted as a change from the empty starting config, so it is
        // cleared before watching for refreshes.
        changes.clear();
        environment.startEnvironmentChangeMonitoring();
        Thread.sleep(200);
        // Polling the unchanged file must not record anything, because updateConfig ignores
        // content equal to the current snapshot.
        assertTrue(changes.isEmpty());
        Files.writeString(file, "value=2\nmirage.environment.refresh=50");
        long deadline = System.currentTimeMillis() + 2000;
        // Waits up to two seconds for the new value to appear instead of relying on a fixed delay.
        while (environment.getProperty("value", Integer.class) != 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The extra wait lets further polls run, so a repeated change for the same content would
        // show up as a count above one.
        Thread.sleep(300);
        assertEquals(1, changes.size());
        assertEquals(2, environment.getProperty("value", Integer.class));
    }

}
