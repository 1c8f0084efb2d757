/*
 * Picks the interceptors whose Ant-style patterns fit a request's lookup paths. match walks the
 * mappings in iteration order and keeps the handler of each mapping for which matches returns
 * true. matches checks exclude patterns before include patterns, so a hit on an exclude pattern
 * always rejects the mapping, whatever its include patterns say.
 */
package cc.melvilor.mirage.restful.util;

import cc.melvilor.mirage.restful.HandlerInterceptor;
import cc.melvilor.mirage.restful.InterceptorMappingInfo;
import cc.melvilor.mirage.utils.AntPathMatcher;
import cc.melvilor.mirage.utils.PathMatcher;
import cc.melvilor.mirage.utils.collection.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 路径工具
 *
 */
public class PathUtil {

    /**
     * 默认的 Ant 风格路径匹配器
     */
    public static final PathMatcher DEFAULT_PATH_MATCHER = new AntPathMatcher();

    /**
     * 找出路径匹配的拦截器
     *
     * @param interceptorMappings 拦截器映射
     * @param pathMatcherToUse    匹配工具
     * @param lookupPaths         待匹配的路径
     * @return 匹配的拦截器，按映射的顺序
     */
    public static List<HandlerInterceptor> match(Collection<InterceptorMappingInfo> interceptorMappings,
                                                 PathMatcher pathMatcherToUse, String... lookupPaths) {
        // The result follows the iteration order of interceptorMappings and is empty when no
        // mapping matches or the collection is empty.
        List<HandlerInterceptor> interceptors = new ArrayList<>();
        for (InterceptorMappingInfo mapping : interceptorMappings) {
            if (matches(lookupPaths, pathMatcherToUse, mapping.getExcludePatterns(), mapping.getIncludePatterns())) {
                interceptors.add(mapping.getHandler());
            }
        }
        return interceptors;
    }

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
        if (ArrayUtil.isEmpty(lookupPaths)) {
            // With no lookup paths nothing is selected, even for a mapping that has no include or
            // exclude patterns.
            return false;
        }

        // 排除声明路径不包含
        if (!ArrayUtil.isEmpty(excludePatterns)) {
            for (String pattern : excludePatterns) {
                // The pattern goes first and the candidate path second in the matcher call; a
                // single matching lookup path is enough.
                boolean anyMatch = Arrays.stream(lookupPaths).anyMatch(lookupPath -> pathMatcherToUse.match(pattern, lookupPath));
                if (anyMatch) return false;
            }
        }

        // 包含指定路径
        if (ArrayUtil.isEmpty(includePatterns)) {
            // 没有传递包含检查路径
            return true;
        } else {
            // With include patterns present, at least one of them must match at least one lookup
            // path.
            for (String pattern : includePatterns) {
                boolean anyMatch = Arrays.stream(lookupPaths).anyMatch(lookupPath -> pathMatcherToUse.match(pattern, lookupPath));
                if (anyMatch) return true;
            }
        }

        // Include patterns were given but none matched any lookup path.
        return false;
    }

}
