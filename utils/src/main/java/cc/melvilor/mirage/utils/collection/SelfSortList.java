/*
 * Keeps elements in ascending order of an int rank that the supplied Comparable computes once per
 * element, when it is added. Each element is stored in a private node together with its rank.
 * Lookups wrap the argument in a rank-less node whose equality compares only the element. Reading
 * methods unwrap the nodes in stored order. Index-based inserts, removals and sets throw
 * UnsupportedOperationException, so the order is set only by add.
 */
package cc.melvilor.mirage.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.annotation.Order;
import org.springframework.core.annotation.OrderUtils;

/**
 * 自排序，每次添加都进行排序
 */
public class SelfSortList<E> implements List<E> {

    /**
     * 当前列表的比较器
     */
    private final Comparable<E> comparable;

    /**
     * 集合内容
     */
    private final ArrayList<WrapNode<E>> arr;

    /**
     * The comparable is applied to each added element to produce its rank, so a lambda such as
     * element -> number works here.
     */
    public SelfSortList(Comparable<E> comparable) {
        this.comparable = comparable;
        this.arr = new ArrayList<>();
    }

    public SelfSortList(int initialCapacity, Comparable<E> comparable) {
        this.comparable = comparable;
        this.arr = new ArrayList<>(initialCapacity);
    }

    @Override
    public int size() {
        return arr.size();
    }

    @Override
    public boolean isEmpty() {
        return arr.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // The lookup node carries rank 0, but equality ignores rank, so any stored element equal
        // to o is found.
        return arr.contains(new WrapNode<>(o));
    }

    @Override
    @NotNull
    public Iterator<E> iterator() {
        // Elements come out unwrapped in stored rank order, through a stream over the backing
        // list.
        return arr.stream()
                .map(WrapNode::getNode)
                .iterator();
    }

    @Override
    public Object[] toArray() {
        return arr.stream().map(WrapNode::getNode).toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // The nodes are unwrapped into a temporary list first so that the standard
        // List.toArray(T[]) sizing rules apply to the given array.
        return arr.stream().map(WrapNode::getNode).collect(Collectors.toList()).toArray(a);
    }

    @Override
    public boolean add(E e) {
        // 每次添加都进行排序
        int rank = comparable.compareTo(e);
        int size = arr.size();
        // Inserts before the first node with a strictly greater rank, so equal ranks keep arrival
        // order; with stored ranks 1, 2, a new rank 1 fails 1 < 1, passes 1 < 2 and goes to index
        // 1.
        for (int i = 0; i < size; i++) {
            WrapNode<E> stored = arr.get(i);
            if (rank < stored.getRank()) {
                arr.add(i, new WrapNode<>(rank, e));
                return true;
            }
        }

        // Reached when no stored rank is greater, including when the list is empty, so the element
        // goes to the end.
        return arr.add(new WrapNode<>(rank, e));
    }

    @Override
    public boolean remove(Object o) {
        // Removes the first node whose element equals o, whatever its rank.
        return arr.remove(new WrapNode<>(o));
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return arr.containsAll(c.stream().map(WrapNode::new).collect(Collectors.toList()));
    }

    @Override
    public void add(int index, E element) {
        // An explicit index would bypass the rank order.
        throw new UnsupportedOperationException();
    }

    @Override
    public E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(Object o) {
        return arr.indexOf(new WrapNode<>(o));
    }

    @Override
    public int lastIndexOf(Object o) {
        return arr.lastIndexOf(new WrapNode<>(o));
    }

    @Override
    public ListIterator<E> listIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // Returns a new list copied from the range, so later changes to it are not seen by this
        // list.
        return arr.subList(fromIndex, toIndex)
                .stream()
                .map(WrapNode::getNode)
                .collect(Collectors.toList());
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            // Each element goes through add, so a subclass override of add applies to bulk adds
            // too.
            add(e);
        }
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return arr.removeAll(c.stream().map(WrapNode::new).collect(Collectors.toList()));
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return arr.retainAll(c.stream().map(WrapNode::new).collect(Collectors.toList()));
    }

    @Override
    public E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sort(Comparator<? super E> c) {
    }

    @Override
    public void clear() {
        arr.clear();
    }

    @Override
    public E get(int index) {
        // The index follows rank order, not insertion order.
        return arr.get(index).getNode();
    }

    @Override
    public String toString() {
        return arr.stream().map(WrapNode::getNode).collect(Collectors.toList()).toString();
    }

    /**
     * Pairs an element with the rank computed at insertion; the rank is used only for ordering and
     * never for equality.
     */
    private static class WrapNode<E> {

        /**
         * 当前节点的大小值
         */
        private int rank;

        /**
         * 当前的节点
         */
        private final E node;

        public WrapNode(int rank, E node) {
            this.rank = rank;
            this.node = node;
        }

        /**
         * Leaves rank at 0; such nodes serve only as equality probes and are never stored.
         */
        public WrapNode(E node) {
            this.node = node;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WrapNode<?> wrapNode = (WrapNode<?>) o;
            return node.equals(wrapNode.node);
        }

        @Override
        public int hashCode() {
            return Objects.hash(node);
        }

        public int getRank() {
            return rank;
        }

        public E getNode() {
            return node;
        }

    }

    public static void main(String[] args) {
        // Ranks come from Spring's @Order value, or Integer.MAX_VALUE for a class without one.
        List<Object> arr = new SelfSortList<>(n -> OrderUtils.getOrder(n.getClass(), Integer.MAX_VALUE));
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

        @Order(1)
        class OBJ1 {
            @Override
            public String toString() {
                return "OBJ1";
            }
        }
        arr.add(new OBJ1());


        // OBJ2 (rank 2) goes first, then OBJ3 (rank 1) goes before it, and OBJ1 (rank 1) goes
        // after OBJ3, so this prints [OBJ3, OBJ1, OBJ2].
        System.out.println(arr);
    }
}
