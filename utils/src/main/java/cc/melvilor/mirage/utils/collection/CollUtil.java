/*
 * Null-tolerant emptiness checks, overloaded separately for Collection and Map because Map is not
 * a Collection. Each isNotEmpty is the negation of its isEmpty, so null always counts as empty.
 */
package cc.melvilor.mirage.utils.collection;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 集合工具类
 */
public final class CollUtil {

    private CollUtil() {
    }

    /**
     * 集合是否为 null 或空
     */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 集合是否不为空
     */
    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Map 是否为 null 或空
     */
    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Map 是否不为空
     */
    public static boolean isNotEmpty(@Nullable Map<?, ?> map) {
        return !isEmpty(map);
    }

}
