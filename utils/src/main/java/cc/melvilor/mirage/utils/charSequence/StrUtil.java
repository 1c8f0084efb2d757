/*
 * Null-tolerant string checks, prefix and suffix tests, prefix removal, and a hand-written
 * splitter that takes a literal separator rather than a regex.
 */
package cc.melvilor.mirage.utils.charSequence;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 字符串工具类
 */
public final class StrUtil {

    private StrUtil() {
    }

    /**
     * 字符串是否为 null 或空串
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 字符串是否不为 null 且不为空串
     */
    public static boolean isNotEmpty(@Nullable CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 字符串是否为 null、空串或仅包含空白字符
     */
    public static boolean isBlank(@Nullable CharSequence str) {
        // Blank means empty or only characters for which Character.isWhitespace is true, as
        // String.isBlank defines it.
        return str == null || str.toString().isBlank();
    }

    /**
     * 字符串是否以指定前缀开始
     */
    public static boolean startWith(@Nullable String str, @NotNull String prefix) {
        return str != null && str.startsWith(prefix);
    }

    /**
     * 字符串是否以指定后缀结束
     */
    public static boolean endWith(@Nullable String str, @NotNull String suffix) {
        return str != null && str.endsWith(suffix);
    }

    /**
     * 去掉指定前缀，不以该前缀开始时原样返回
     */
    @Nullable
    public static String removePrefix(@Nullable String str, @NotNull String prefix) {
        // Null in gives null out, because startWith is false for null and str is returned
        // unchanged.
        return startWith(str, prefix) ? str.substring(prefix.length()) : str;
    }

    /**
     * 按分隔符切分字符串
     *
     * @param trim        是否去掉每段两端的空白
     * @param ignoreEmpty 是否忽略空段
     */
    @NotNull
    public static List<String> split(@Nullable String str, @NotNull String separator, boolean trim, boolean ignoreEmpty) {
        // Example: split("a, ,b", ",", true, true) cuts "a", " ", "b"; trimming turns the middle
        // part into "", which is dropped, giving [a, b]. With ignoreEmpty false the result is [a,
        // "", b].
        List<String> result = new ArrayList<>();
        // Null gives an empty list, while "" gives [""] unless ignoreEmpty is true.
        if (str == null) {
            return result;
        }
        int start = 0;
        while (true) {
            int end = str.indexOf(separator, start);
            String part = end < 0 ? str.substring(start) : str.substring(start, end);
            if (trim) part = part.trim();
            if (!ignoreEmpty || !part.isEmpty()) result.add(part);
            // indexOf returning -1 means the final part has been added, so a trailing separator as
            // in "a," yields [a, ""] when empty parts are kept.
            if (end < 0) {
                return result;
            }
            // Moving past the whole separator keeps multi-character separators out of the next
            // part.
            start = end + separator.length();
        }
    }

}
