/*
 * Null-tolerant emptiness checks for object arrays; primitive arrays such as int[] do not match
 * the generic T[] parameter.
 */
package cc.melvilor.mirage.utils.collection;

import org.jetbrains.annotations.Nullable;

/**
 * 数组工具类
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * 数组是否为 null 或空
     */
    public static <T> boolean isEmpty(@Nullable T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 数组是否不为空
     */
    public static <T> boolean isNotEmpty(@Nullable T[] array) {
        return !isEmpty(array);
    }

}
