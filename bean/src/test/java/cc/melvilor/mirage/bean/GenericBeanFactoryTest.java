/*
 * Exercises the generic bean factory against the small components in the scan package. It covers
 * scanning and naming, constructor, field, method and provider injection, factory methods with
 * singleton and prototype scopes, lifecycle callbacks, dependency errors and exclusions. Most
 * tests build a fresh factory through the helper, which registers the given classes and then calls
 * init before any lookup.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.exception.BeanCircularDependencyException;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.impl.ClassPathClassScanner;
import cc.melvilor.mirage.bean.scan.Components;
import cc.melvilor.mirage.bean.scan.Components.*;
import cc.melvilor.mirage.bean.scan.deeper.Deep;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class GenericBeanFactoryTest {

    /**
     * Builds a factory over the test class loader, registering the given classes before calling
     * init.
     */
    private static GenericBeanFactory factory(Class<?>... classes) {
        GenericBeanFactory factory = new GenericBeanFactory(new ClassPathClassScanner(GenericBeanFactoryTest.class.getClassLoader()));
        factory.registerScanClass(classes);
        factory.init();
        return factory;
    }

    @Test
    void scansNamesAndLooksUp() {
        GenericBeanFactory factory = new GenericBeanFactory(new ClassPathClassScanner(getClass().getClassLoader()));
        // Loading the package names OrderStore "orders" through its @Svc value and UserStore
        // "userStore"; Deep, in the deeper subpackage, is reachable by type as well.
        factory.loadBean("cc.melvilor.mirage.bean.scan");
        assertInstanceOf(OrderStore.class, factory.getBean("orders"));
        assertInstanceOf(UserStore.class, factory.getBean("userStore"));
        assertEquals(Set.of("orders", "userStore"), factory.getBeanByType(Store.class).keySet());
        assertInstanceOf(Deep.class, factory.getBean(Deep.class));
    }

    @Test
    void scanBasePackageClassesScansTheirPackages() {
        // ScanByMarker names Deep.Marker, so Deep's package is scanned although Deep itself was
        // never registered.
        assertTrue(factory(ScanByMarker.class).containsBean(Deep.class));
    }

    @Test
    void injectsConstructorsFieldsMethodsAndProviders() {
        GenericBeanFactory factory = factory(Consumer.class, Plain.class, OrderStore.class, UserStore.class);
        Consumer consumer = factory.getBean(Consumer.class);
        // These checks cover the constructor argument, the @Named("orders") field, the optional
        // field left null and both providers. stores sees both Store beans, so its count is 2.
        assertSame(factory.getBean(Plain.class), consumer.plain);
        assertInstanceOf(OrderStore.class, consumer.store);
        assertNull(consumer.missing);
        assertSame(consumer.plain, consumer.plainProvider.get());
        assertEquals(2, consumer.stores.stream().count());
    }

    @Test
    void factoryPointsScopesAndEagerBeans() {
        // created is static and outlives each factory, so it is reset first. A value of 1 right
        // after init shows Config was built once, before any lookup.
        Components.Config.created = 0;
        GenericBeanFactory factory = factory(Components.Config.class, Plain.class, Fresh.class);
        assertEquals(1, Components.Config.created);
        assertEquals("hello Plain", factory.getBean("greeting").toString());
        assertSame(factory.getBean(Plain.class), factory.getBean(Plain.class));
        // Fresh is @Prototype, so each lookup yields a new instance, while Plain returns the same
        // singleton.
        assertNotSame(factory.getBean(Fresh.class), factory.getBean(Fresh.class));
    }

    @Test
    void lifecycleRunsInOrder() {
        Components.EVENTS.clear();
        GenericBeanFactory factory = factory(Life.class, Recorder.class);
        factory.getBean(Life.class);
        // Expected order: bean name, bean factory, post-processor before, init, post-processor
        // after.
        assertEquals(List.of("name:life", "factory", "before", "init", "after"), Components.EVENTS);
        Object ready = new Object();
        // registerBean adds an already built object under a name, and lookup returns that same
        // instance.
        factory.registerBean("ready", ready);
        assertSame(ready, factory.getBean("ready"));
    }

    @Test
    void dependencyErrors() {
        GenericBeanFactory factory = factory(LoopA.class, LoopB.class, NeedsAll.class, NeedsMissing.class,
                OrderStore.class, UserStore.class);
        // LoopA needs LoopB by constructor and LoopB needs LoopA by field, so creation fails with
        // both names in the message.
        BeanCircularDependencyException loop = assertThrows(BeanCircularDependencyException.class, () -> factory.getBean(LoopA.class));
        assertTrue(loop.getMessage().contains("LoopA") && loop.getMessage().contains("LoopB"));
        // No Runnable bean is registered, so NeedsMissing cannot be built.
        assertThrows(NoSuchBeanException.class, () -> factory.getBean(NeedsMissing.class));
        // NeedsAll asks for a single Store while OrderStore and UserStore both match.
        assertThrows(BeanException.class, () -> factory.getBean(NeedsAll.class));
    }

    @Test
    void exclusionsAndAutoConfiguration() {
        GenericBeanFactory factory = factory(Application.class, Plain.class, NeverRegistered.class, UserStore.class);
        assertTrue(factory.containsBean(AutoConfigured.class));
        assertFalse(factory.containsBean(NeverRegistered.class));
        // @App on Application excludes the name "plain", so Plain stays out although it was
        // listed.
        assertFalse(factory.containsBean("plain"));
        // Excluding by class before loading keeps OrderStore out, while the earlier registered
        // UserStore stays.
        factory.excludeBean(OrderStore.class);
        factory.loadBean(OrderStore.class);
        assertFalse(factory.containsBean("orders"));
        assertTrue(factory.containsBean("userStore"));
    }

}
