package cc.melvilor.mirage.core;

import cc.melvilor.mirage.core.app.CoreTestApp;
import cc.melvilor.mirage.core.event.ContextFinishStartEvent;
import cc.melvilor.mirage.core.event.EnvironmentChangeEvent;
import cc.melvilor.mirage.core.support.MirageHolder;
import cc.melvilor.mirage.env.support.FileTypeProperties;
import cc.melvilor.mirage.env.support.PropertiesConfigStore;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.impl.VertxInternal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

class GenericApplicationContextTest {

    @TempDir
    Path dir;

    private static long count(Class<?> type) {
        return CoreTestApp.EVENTS.stream().filter(type::isInstance).count();
    }

    @Test
    void startsWiresDeploysAndRefreshes() throws Exception {
        Path file = Files.writeString(dir.resolve("live.properties"), "live.value=1");
        GenericApplicationContext context = new GenericApplicationContext();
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

            long deadline = System.currentTimeMillis() + 5000;
            while (count(CoreTestApp.Ticker.class) < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertEquals(2, count(CoreTestApp.Ticker.class));
            FutureUtils.await(context.deployVerticle("coretest:" + CoreTestApp.Ticker.class.getName()));
            assertEquals(3, count(CoreTestApp.Ticker.class));

            Files.writeString(file, "live.value=2");
            while (count(EnvironmentChangeEvent.class) == 0 && System.currentTimeMillis() < deadline + 5000) Thread.sleep(50);
            EnvironmentChangeEvent change = (EnvironmentChangeEvent) CoreTestApp.EVENTS.stream()
                    .filter(EnvironmentChangeEvent.class::isInstance).findFirst().orElseThrow();
            assertEquals(2, change.getDiffConfig().getUpdateConfig().getInteger("value"));
            assertEquals(2, context.getProperty("live.value", Integer.class));
        } finally {
            context.stop();
        }
    }

}
