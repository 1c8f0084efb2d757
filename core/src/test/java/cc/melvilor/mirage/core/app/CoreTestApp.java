/*
 * A component-scanned package that the core tests boot a context on. Both listeners append each
 * event they receive to the shared EVENTS list, and every Ticker instance appends itself when it
 * starts, so a test can read back what happened and in what order. Greeter takes environment
 * values through a field and through a setter. Present and Absent place class-name conditions on a
 * class and on bean methods, using names that exist and names that do not. Options changes the
 * Vert.x options before use.
 */
package cc.melvilor.mirage.core.app;

import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.bind.ComponentScan;
import cc.melvilor.mirage.context.VertxOptionsCustomization;
import cc.melvilor.mirage.core.ApplicationListener;
import cc.melvilor.mirage.core.DeployVerticle;
import cc.melvilor.mirage.core.bind.ConditionalOnClass;
import cc.melvilor.mirage.core.bind.Service;
import cc.melvilor.mirage.core.event.ContextFinishStartEvent;
import cc.melvilor.mirage.core.event.EnvironmentChangeEvent;
import cc.melvilor.mirage.env.bind.EnvValue;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.VertxOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application package the core tests start a context on.
 */
@ComponentScan
public class CoreTestApp {

    /**
     * Copy-on-write, so listener callbacks and the two verticle instances, which may run on
     * different threads, can add entries while a test reads the list without locking. Being
     * static, it is shared by every context started in the same JVM, so tests need to account for
     * entries left by earlier starts.
     */
    public static final List<Object> EVENTS = new CopyOnWriteArrayList<>();

    @Component
    public static class StartListener implements ApplicationListener<ContextFinishStartEvent> {
        @Override
        public Future<Void> onApplicationEvent(ContextFinishStartEvent event) {
            EVENTS.add(event);
            return Future.succeededFuture();
        }
    }

    @Component
    public static class ChangeListener implements ApplicationListener<EnvironmentChangeEvent> {
        @Override
        public Future<Void> onApplicationEvent(EnvironmentChangeEvent event) {
            EVENTS.add(event);
            return Future.succeededFuture();
        }
    }

    /**
     * Two instances are requested, so a full deployment adds two separate Ticker objects to
     * EVENTS, one from each start call.
     */
    @DeployVerticle(name = "ticker", instances = 2)
    public static class Ticker extends AbstractVerticle {
        @Override
        public void start() {
            EVENTS.add(this);
        }
    }

    @Service
    public static class Greeter {
        @EnvValue("greeting.text")
        public String text;
        public int times;

        @EnvValue("greeting.times")
        public void setTimes(int times) {
            this.times = times;
        }
    }

    @Component
    @ConditionalOnClass("io.vertx.core.Vertx")
    public static class Present {
        @Bean
        @ConditionalOnClass(value = {"no.such.Type", "io.vertx.core.Vertx"}, mode = ConditionalOnClass.Mode.ANY)
        public StringBuilder anyPresent() {
            return new StringBuilder("any");
        }

        @Bean
        @ConditionalOnClass({"no.such.Type", "io.vertx.core.Vertx"})
        public StringBuilder allPresent() {
            return new StringBuilder("all");
        }
    }

    @Component
    @ConditionalOnClass("no.such.Type")
    public static class Absent {
    }

    @Component
    public static class Options implements VertxOptionsCustomization {
        @Override
        public void custom(VertxOptions options) {
            // Three is an unusual pool size, so a test can tell that this customization reached
            // the options.
            options.setEventLoopPoolSize(3);
        }
    }

}
