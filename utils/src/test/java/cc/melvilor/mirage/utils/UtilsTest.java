/*
 * Tests three areas: the annotation merging rules, using small nested annotation types; the
 * sorting and key behaviour of SelfSortList and SelfSortSet; and FutureUtils.sequential's stop
 * flag, index and direction handling. Each assertion checks one rule traced through the merging,
 * insertion or iteration code.
 */
package cc.melvilor.mirage.utils;

import cc.melvilor.mirage.utils.annotation.AliasFor;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.collection.SelfSortSet;
import io.vertx.core.Future;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    @Retention(RetentionPolicy.RUNTIME)
    @interface Base {
        String value() default "";
        boolean lazy() default true;
    }

    /**
     * The two attributes are twin aliases of each other, so setting either one should fill the
     * other.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Scan {
        @AliasFor("packages") String[] value() default {};
        @AliasFor("value") String[] packages() default {};
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Base
    @interface Named1 {
        /**
         * An explicit value here is meant to reach Base.value, because the alias names Base and
         * keeps the attribute name.
         */
        @AliasFor(annotation = Base.class) String value() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Base(lazy = false)
    @interface Config {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Named1
    @Scan
    @interface Deep {
        /**
         * Sets Named1.value, which in turn aliases Base.value, giving a two-step chain down to
         * Base.
         */
        @AliasFor(annotation = Named1.class, value = "value") String name() default "";
        @AliasFor(annotation = Scan.class) String[] packages() default {};
    }

    @Scan(packages = "a")
    static class Mirrored {
    }

    @Deep(name = "tick", packages = "a.b")
    static class Composed {
    }

    @Config
    static class MetaValue {
    }

    /**
     * Base appears twice: directly with "near", and through Named1 with "far" aliased onto Base.
     */
    @Base("near")
    @Named1("far")
    static class Nearest {
    }

    @Test
    void aliasRules() {
        // Only packages is set on Mirrored, so the value "a" in value() comes from the mirror
        // step.
        assertArrayEquals(new String[]{"a"}, AnnotatedElementUtils.getAnnotation(Mirrored.class, Scan.class).value());
        // an explicit value reaches the meta-meta-annotation through the chain of aliases
        assertEquals("tick", AnnotatedElementUtils.getAnnotation(Composed.class, Base.class).value());
        assertArrayEquals(new String[]{"a.b"}, AnnotatedElementUtils.getAnnotation(Composed.class, Scan.class).value());
        // values written on a meta-annotation stand, and unset aliases override nothing
        assertFalse(AnnotatedElementUtils.getAnnotation(MetaValue.class, Base.class).lazy());
        // The direct Base is dequeued before the one under Named1, so it is kept and Named1's
        // aliased "far" is never applied.
        assertEquals("near", AnnotatedElementUtils.getAnnotation(Nearest.class, Base.class).value());
        // Scan carries no Base meta-annotation, so Base is absent from Mirrored's metadata.
        assertFalse(AnnotatedElementUtils.hasAnnotation(Mirrored.class, Base.class));
    }

    @Test
    void selfSortCollections() {
        // Orders by length; the expected list shows that the tied "a" and "b" keep their insertion
        // order.
        List<String> list = new SelfSortList<>(String::length);
        list.add("ccc");
        list.add("a");
        list.add("b");
        assertEquals(List.of("a", "b", "ccc"), new ArrayList<>(list));

        // The second function is a key, the first character here, so "a" is rejected because "ab"
        // already holds key 'a'.
        List<String> set = new SelfSortSet<>(String::length, s -> s.charAt(0));
        assertTrue(set.add("ab"));
        assertFalse(set.add("a"));
        assertEquals(1, set.size());

        // bulk removals free the keys of what they remove
        set.clear();
        // After clear, key 'a' is free again, so adding "a" succeeds.
        assertTrue(set.add("a"));
        set.removeAll(List.of("a"));
        assertTrue(set.add("ab"));
        // Retaining an empty list removes "ab" and must free its key, so adding "a" succeeds
        // afterwards.
        set.retainAll(List.of());
        assertTrue(set.add("a"));
        assertEquals(List.of("a"), new ArrayList<>(set));
    }

    @Test
    void sequentialStopsOnTermination() {
        List<Integer> seen = new ArrayList<>();
        // Stop is set while processing 2, so 3 is never visited, and the overall result is the
        // value of the last future run, which is false for 2.
        Boolean last = FutureUtils.await(FutureUtils.<Integer, Boolean>sequential(List.of(1, 2, 3).iterator(), (n, stop) -> {
            seen.add(n);
            stop.set(n == 2);
            return Future.succeededFuture(n != 2);
        }));
        assertEquals(List.of(1, 2), seen);
        assertFalse(last);

        AtomicInteger index = new AtomicInteger();
        FutureUtils.await(FutureUtils.sequential(List.of(1, 2, 3), (n, stop) -> {
            stop.set(n == 3);
            return Future.succeededFuture(n);
        }, index, true));
        // With the flag true, the index ends at 2, the position of element 3 where stop was set.
        assertEquals(2, index.get());
        // Starting from index 1 with the flag false, the walk runs backward, visiting 2 and then
        // 1.
        index.decrementAndGet();
        List<Integer> back = new ArrayList<>();
        FutureUtils.await(FutureUtils.sequential(List.of(1, 2, 3), (n, stop) -> {
            back.add(n);
            return Future.succeededFuture(n);
        }, index, false));
        assertEquals(List.of(2, 1), back);
    }

}
