/*
 * Extends the rank-sorted list with uniqueness by a key that repeatedConditionFunc derives from
 * each element. Keys are tracked in a HashMap used as a set. add checks the key before delegating
 * to the sorted insert, and removals free keys so that another element with the same key can be
 * added later. Element equality, used to find what to remove, and key equality, used to block
 * duplicates, are separate.
 */
package cc.melvilor.mirage.utils.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.core.annotation.Order;
import org.springframework.core.annotation.OrderUtils;

/**
 * 自排序，每次添加都进行排序,防止重复添加
 */
public class SelfSortSet<E, R> extends SelfSortList<E> {

    /**
     * 防止重复的函数，需要识别到uk
     */
    private final Function<E, R> repeatedConditionFunc;

    /**
     * Shared placeholder value, since only the map's keys matter.
     */
    private static final Object EMPTY = new Object();

    private final Map<R, Object> repeatedMap = new HashMap<>();

    public SelfSortSet(Comparable<E> comparable, Function<E, R> repeatedConditionFunc) {
        super(comparable);
        this.repeatedConditionFunc = repeatedConditionFunc;
    }

    public SelfSortSet(int initialCapacity, Comparable<E> comparable, Function<E, R> repeatedConditionFunc) {
        super(initialCapacity, comparable);
        this.repeatedConditionFunc = repeatedConditionFunc;
    }

    @Override
    public boolean add(E e) {
        R repeatVal = repeatedConditionFunc.apply(e);
        // A second element with an equal key (by the key's equals and hashCode) is rejected; the
        // list stays unchanged and false is returned.
        if (repeatedMap.containsKey(repeatVal)) return false;

        repeatedMap.put(repeatVal, EMPTY);
        return super.add(e);
    }

    @Override
    public boolean remove(Object o) {
        boolean remove = super.remove(o);
        if (remove) {
            // The key is freed only when an element was actually removed, and it is derived from o
            // itself, so o must be of the element type.
            R repeatVal = repeatedConditionFunc.apply((E) o);
            repeatedMap.remove(repeatVal);
        }
        return remove;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean removed = super.removeAll(c);
        // Keys of the removed elements are freed, as remove does.
        repeatedMap.keySet().retainAll(stream().map(repeatedConditionFunc).collect(Collectors.toSet()));
        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean removed = super.retainAll(c);
        // Rebuilds the key set from the surviving elements, as removeAll does.
        repeatedMap.keySet().retainAll(stream().map(repeatedConditionFunc).collect(Collectors.toSet()));
        return removed;
    }

    @Override
    public void clear() {
        // Both structures are cleared so no stale key blocks later adds.
        super.clear();
        repeatedMap.clear();
    }

    public static void main(String[] args) {
        // Keys are toString values, so OBJ0, which prints "OBJ1", and OBJ1 share a key.
        List<Object> arr = new SelfSortSet<>(n -> OrderUtils.getOrder(n.getClass(), Integer.MAX_VALUE),
                Object::toString);

        @Order(1)
        class OBJ0 {
            @Override
            public String toString() {
                return "OBJ1";
            }
        }

        OBJ0 obj0 = new OBJ0();
        arr.add(obj0);

        @Order(2)
        class OBJ2 {
            @Override
            public String toString() {
                return "OBJ2";
            }
        }

        arr.add(new OBJ2());

        @Order(1)
        class OBJ3 {
            @Override
            public String toString() {
                return "OBJ3";
            }
        }

        arr.add(new OBJ3());

        @Order(3)
        class OBJ1 {
            @Override
            public String toString() {
                return "OBJ1";
            }
        }

        // Rejected because OBJ0 already holds key "OBJ1", so the loop prints OBJ0, OBJ3, OBJ2.
        arr.add(new OBJ1());
        for (Object o : arr) {
            System.out.println(o.getClass().getSimpleName());
        }

        System.out.println("--------------------------------");

        // Removing obj0 frees key "OBJ1", so the new OBJ1 (rank 3) is then appended at the end.
        arr.remove(obj0);
        arr.add(new OBJ1());

        // obj0 is already gone, so this removes nothing and returns false, and the final order is
        // OBJ3, OBJ2, OBJ1.
        arr.remove(obj0);
        for (Object o : arr) {
            System.out.println(o.getClass().getSimpleName());
        }
    }

}
