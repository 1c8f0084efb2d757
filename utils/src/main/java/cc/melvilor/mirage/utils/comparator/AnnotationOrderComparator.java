/*
 * Extends Spring's OrderComparator with a fallback: when Spring's own lookup finds no order for an
 * object, the Order annotation on its class, found through merged annotation metadata, supplies
 * the value.
 */
package cc.melvilor.mirage.utils.comparator;

import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.springframework.core.OrderComparator;

/**
 * 排序比较器：实现 {@link org.springframework.core.Ordered} 的对象取自身的 getOrder()，否则取类上的 {@link Order}，
 * 都没有时为 {@link Integer#MAX_VALUE}；值越小越靠前
 */
public class AnnotationOrderComparator extends OrderComparator {

    /**
     * 共享实例
     */
    public static final AnnotationOrderComparator INSTANCE = new AnnotationOrderComparator();

    @Override
    public int getOrder(@Nullable Object obj) {
        // Overriding only to widen access makes Spring's protected getOrder callable from outside
        // the comparator.
        return super.getOrder(obj);
    }

    @Override
    @Nullable
    protected Integer findOrder(@Nullable Object obj) {
        Integer order = super.findOrder(obj);
        // Null objects, and objects that already have an order from Spring's lookup such as an
        // Ordered implementation, skip the annotation search.
        if (Objects.nonNull(order) || Objects.isNull(obj)) {
            return order;
        }
        // Merged metadata means an Order placed as a meta-annotation on a class-level annotation
        // counts too. Only the class is searched, not its methods or fields.
        Order annotation = AnnotatedElementUtils.getAnnotation(obj.getClass(), Order.class);
        return Objects.isNull(annotation) ? null : annotation.value();
    }

}
