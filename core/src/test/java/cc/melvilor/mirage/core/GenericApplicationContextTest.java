/*
 * Starts a real application context over the CoreTestApp beans and checks, in one long test, the
 * start event, the application name, Vertx option customisation and injected values. It also
 * checks conditional beans, verticle deployment and live configuration refresh. A second test
 * shows a failing start listener making start fail. Events are read from the shared
 * CoreTestApp.EVENTS list, and each context is stopped in a finally block so it is torn down even
 * when an assertion fails.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.core.app.CoreTestApp;
import cc.melvilor.mirage.core.event.ContextFinishStartEvent;
import cc.melvilor.mirage.core.event.EnvironmentChangeEvent;
import cc.melvilor.mirage.core.support.MirageHolder;
import cc.melvilor.mirage.env.support.FileTypeProperties;
import cc.melvilor.mirage.env.support.PropertiesConfigStore;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.impl.VertxInternal;
import io.vertx.core.json.JsonObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletionException;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

class GenericApplicationContextTest {

    @TempDir
    Path dir;

    /**
     * Counts recorded events of one type; EVENTS is static, so counts include anything recorded
     * earlier in the same run.
     */
    private static long count(Class<?> type) {
        return CoreTestApp.EVENTS.stream().filter(type::isInstance).count();
    }

    @Test
    void startsWiresDeploysAndRefreshes() throws Exception {
        // The file starts with three keys; rewriting it later with two changed and one dropped
        // drives the change event checked at the end.
        Path file = Files.writeString(dir.resolve("live.properties"), "live.value=1\nother.value=1\nother.gone=x");
        GenericApplicationContext context = new GenericApplicationContext();
        // The extra config store and the scan class are added before start.
        context.getEnvironment().registerConfig(new PropertiesConfigStore(new FileTypeProperties(file.toString())));
        context.getBeanFactory().registerScanClass(CoreTestApp.class);
        context.start();
        try {
            assertEquals(1, count(ContextFinishStartEvent.class));
            assertEquals("coretest", context.getApplicationName());
            // the VertxOptionsCustomization bean sized the event loop pool
            assertEquals(3, StreamSupport.stream(((VertxInternal) context.getVertx()).getEventLoopGroup().spliterator(), false).count());

            CoreTestApp.Greeter greeter = MirageHolder.getBean(CoreTestApp.Greeter.class);
            assertEquals("hello core", greeter.text);
            assertEquals(3, greeter.times);

            assertTrue(context.containsBean(CoreTestApp.Present.class));
            assertFalse(context.containsBean(CoreTestApp.Absent.class));
            assertEquals("any", context.getBean("anyPresent").toString());
            assertFalse(context.containsBean("allPresent"));

            // Polls every 20 ms for up to five seconds until two Ticker events have arrived.
            long deadline = System.currentTimeMillis() + 5000;
            while (count(CoreTestApp.Ticker.class) < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertEquals(2, count(CoreTestApp.Ticker.class));
            // Deploying by the prefixed verticle name with two instances adds two more Ticker
            // events: 2 + 2 = 4.
            FutureUtils.await(context.deployVerticle("coretest:" + CoreTestApp.Ticker.class.getName(), new DeploymentOptions().setInstances(2)));
            assertEquals(4, count(CoreTestApp.Ticker.class));

            // live.value 1 to 2 and other.value 1 to 3 are updates, and other.gone is deleted;
            // this wait gets five seconds beyond the first deadline.
            Files.writeString(file, "live.value=2\nother.value=3");
            while (count(EnvironmentChangeEvent.class) == 0 && System.currentTimeMillis() < deadline + 5000) Thread.sleep(50);
            EnvironmentChangeEvent change = (EnvironmentChangeEvent) CoreTestApp.EVENTS.stream()
                    .filter(EnvironmentChangeEvent.class::isInstance).findFirst().orElseThrow();
            assertEquals(new JsonObject("{\"live\":{\"value\":2},\"other\":{\"value\":3}}"), change.getDiffConfig().getUpdateConfig());
            assertEquals(new JsonObject("{\"other\":{\"gone\":\"x\"}}"), change.getDiffConfig().getDeleteConfig());
            // The refreshed value is also seen through the context's property lookup, converted to
            // Integer.
            assertEquals(2, context.getProperty("live.value", Integer.class));
        } finally {
            context.stop();
        }
    }

    @Component
    public static class FailingStartListener implements ApplicationListener<ContextFinishStartEvent> {
        @Override
        public Future<Void> onApplicationEvent(ContextFinishStartEvent event) {
            // A failed future from the start-finished listener.
            return Future.failedFuture("listener failed");
        }
    }

    @Test
    void failingStartListenerFailsStart() {
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().registerScanClass(FailingStartListener.class);
        try {
            // The failure surfaces from start as a CompletionException; the preemptive ten-second
            // timeout stops a hung start from blocking the run.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(CompletionException.class, context::start));
        } finally {
            context.stop();
        }
    }

}
