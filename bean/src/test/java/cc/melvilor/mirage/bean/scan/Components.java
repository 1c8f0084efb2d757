/*
 * Fixture classes that the bean factory tests scan or register directly. Meta-annotations alias
 * Component and ExcludeComponent, and two Store implementations allow lookup by name and type.
 * Further classes trigger scans of the deeper package, or cover injection styles, factory methods,
 * prototype scope, lifecycle callbacks, and circular and unresolved dependencies. EVENTS is a
 * static log that the lifecycle beans append to.
 */
package cc.melvilor.mirage.bean.scan;

import cc.melvilor.mirage.bean.BeanFactory;
import cc.melvilor.mirage.bean.BeanPostProcessor;
import cc.melvilor.mirage.bean.InitializingBean;
import cc.melvilor.mirage.bean.ObjectProvider;
import cc.melvilor.mirage.bean.aware.BeanFactoryAware;
import cc.melvilor.mirage.bean.aware.BeanNameAware;
import cc.melvilor.mirage.bean.bind.Autowired;
import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.bind.ComponentScan;
import cc.melvilor.mirage.bean.bind.Configuration;
import cc.melvilor.mirage.bean.bind.ExcludeComponent;
import cc.melvilor.mirage.bean.bind.Prototype;
import cc.melvilor.mirage.utils.annotation.AliasFor;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Provider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Small components the bean factory tests scan.
 */
public class Components {

    /**
     * Appended to by Life and Recorder; it outlives each factory, so tests clear it before
     * recording.
     */
    public static final List<String> EVENTS = new ArrayList<>();

    @Retention(RetentionPolicy.RUNTIME)
    @Component
    public @interface Svc {
        @AliasFor(annotation = Component.class)
        String value() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @ExcludeComponent
    public @interface App {
        @AliasFor(annotation = ExcludeComponent.class)
        String[] excludeBeanName() default {};
    }

    public interface Store {
    }

    @Svc("orders")
    public static class OrderStore implements Store {
    }

    @Component
    public static class UserStore implements Store {
    }

    @Component
    public static class Plain {
    }

    /**
     * Pulls in the deeper package by its name.
     */
    @ComponentScan(scanBasePackages = "cc.melvilor.mirage.bean.scan.deeper")
    public static class ScanDeeper {
    }

    /**
     * Pulls in the deeper package through a type that lives there.
     */
    @ComponentScan(scanBasePackageClasses = cc.melvilor.mirage.bean.scan.deeper.Deep.Marker.class)
    public static class ScanByMarker {
    }

    /**
     * plain is final and only the constructor sets it, so it arrives by constructor injection.
     * store and missing are field-injected, and the two providers arrive through one injection
     * method.
     */
    @Component
    public static class Consumer {
        public final Plain plain;
        @Inject
        @Named("orders")
        public Store store;
        /**
         * Not required: no Runnable bean exists, so the field stays null instead of failing
         * creation.
         */
        @Autowired(required = false)
        public Runnable missing;
        public Provider<Plain> plainProvider;
        public ObjectProvider<Store> stores;

        public Consumer(Plain plain) {
            this.plain = plain;
        }

        @Inject
        public void setProviders(Provider<Plain> plainProvider, ObjectProvider<Store> stores) {
            this.plainProvider = plainProvider;
            this.stores = stores;
        }
    }

    @Configuration
    public static class Config {
        /**
         * Counts constructions across all factories; tests reset it before use.
         */
        public static int created;

        public Config() {
            created++;
        }

        /**
         * Factory method: Plain is resolved for the parameter, producing "hello Plain" under the
         * name "greeting".
         */
        @Bean("greeting")
        public StringBuilder greeting(Plain plain) {
            return new StringBuilder("hello " + plain.getClass().getSimpleName());
        }
    }

    @Component
    @Prototype
    public static class Fresh {
    }

    /**
     * Implements the three callbacks whose order the lifecycle test records in EVENTS.
     */
    @Component
    public static class Life implements BeanNameAware, BeanFactoryAware, InitializingBean {
        @Override
        public void setBeanName(String beanName) {
            EVENTS.add("name:" + beanName);
        }

        @Override
        public void setBeanFactory(BeanFactory beanFactory) {
            EVENTS.add("factory");
        }

        @Override
        public void init() {
            EVENTS.add("init");
        }
    }

    @Component
    public static class Recorder implements BeanPostProcessor {
        @Override
        public Object postProcessBeforeInitialization(String beanName, Object bean) {
            // Only Life is logged, so other beans passing through the processor leave EVENTS
            // alone.
            if (bean instanceof Life) EVENTS.add("before");
            return bean;
        }

        @Override
        public Object postProcessAfterInitialization(String beanName, Object bean) {
            if (bean instanceof Life) EVENTS.add("after");
            return bean;
        }
    }

    @Component
    public static class LoopA {
        /**
         * Needs LoopB, whose field needs LoopA, closing a cycle.
         */
        public LoopA(LoopB b) {
        }
    }

    @Component
    public static class LoopB {
        @Inject
        public LoopA a;
    }

    @Component
    public static class NeedsAll {
        /**
         * Both Store beans match this single parameter.
         */
        public NeedsAll(Store anyStore) {
        }
    }

    @Component
    public static class NeedsMissing {
        /**
         * No Runnable bean is ever registered.
         */
        public NeedsMissing(Runnable runnable) {
        }
    }

    @Component
    public static class AutoConfigured {
    }

    @Component
    public static class NeverRegistered {
    }

    /**
     * Excludes the bean named "plain" when this class is processed.
     */
    @App(excludeBeanName = "plain")
    public static class Application {
    }

}
