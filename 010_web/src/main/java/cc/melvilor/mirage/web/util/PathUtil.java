package cc.melvilor.mirage.web.util;

import java.util.Arrays;

import org.springframework.util.ObjectUtils;
import org.springframework.util.PathMatcher;

/**
 * 路径工具
 *
 */
public class PathUtil {

    /**
     * 判断路径是否匹配
     *
     * @param lookupPaths      待匹配的路径
     * @param pathMatcherToUse 匹配工具
     * @param excludePatterns  排除路径
     * @param includePatterns  包含路径
     * @return 是否匹配
     */
    public static boolean matches(String[] lookupPaths, PathMatcher pathMatcherToUse,
                                  String[] excludePatterns, String[] includePatterns) {

        // 匹配不到路径，直接返回 false
        if (ObjectUtils.isEmpty(lookupPaths)) {
            // With no paths to check, nothing can match, even when both pattern lists are empty.
            return false;
        }

        // 排除声明路径不包含
        if (!ObjectUtils.isEmpty(excludePatterns)) {
            // Exclusion wins: any exclude pattern matching any lookup path rejects the request
            // before include patterns are checked.
            for (String pattern : excludePatterns) {
                boolean anyMatch = Arrays.stream(lookupPaths).anyMatch(lookupPath -> pathMatcherToUse.match(pattern, lookupPath));
                if (anyMatch) return false;
            }
        }

        // 包含指定路径
        if (ObjectUtils.isEmpty(includePatterns)) {
            // 没有传递包含检查路径
            return true;
        } else {
            // Any one include pattern matching any one lookup path is enough.
            for (String pattern : includePatterns) {
                boolean anyMatch = Arrays.stream(lookupPaths).anyMatch(lookupPath -> pathMatcherToUse.match(pattern, lookupPath));
                if (anyMatch) return true;
            }
        }

        // Include patterns were given but none matched.
        return false;
    }

}
