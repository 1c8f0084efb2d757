/*
 * Holds interceptor mappings and selects the interceptors whose patterns match the given paths,
 * using a path matcher that can be replaced. Mappings live in a set-like list keyed by order and
 * interceptor name. match returns the matching interceptors sorted by AnnotationOrderComparator,
 * and getInterceptorMappings hands out the stored mappings for matching on each request.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.util.PathUtil;
import cc.melvilor.mirage.utils.PathMatcher;
import cc.melvilor.mirage.utils.collection.CollUtil;
import cc.melvilor.mirage.utils.collection.SelfSortSet;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 组合的拦截器
 */
public class HandlerInterceptorComposite {

    /**
     * 所有的拦截器
     */
    private final List<InterceptorMappingInfo> interceptorMappings = new SelfSortSet<>(InterceptorMappingInfo::getOrder, InterceptorMappingInfo::getInterceptorName);

    /**
     * 路径匹配器。
     */
    private PathMatcher pathMatcher = PathUtil.DEFAULT_PATH_MATCHER;


    /**
     * 获取所有匹配的拦截器
     *
     * @param paths 请求路径
     * @return 拦截器列表
     */
    @NotNull
    public List<HandlerInterceptor> match(String... paths) {
        // Matching is delegated to PathUtil with the current matcher, so setPathMatcher must be
        // called before match for a custom matcher to take effect.
        List<HandlerInterceptor> interceptors = PathUtil.match(interceptorMappings, pathMatcher, paths);
        // 无匹配时返回空列表，否则排序后返回
        if (CollUtil.isEmpty(interceptors)) {
            return Collections.emptyList();
        }

        // Sorting runs on every call, on the interceptor list PathUtil returned, and leaves the
        // stored mappings untouched.
        interceptors.sort(AnnotationOrderComparator.INSTANCE);
        return interceptors;
    }


    /**
     * 添加拦截器
     *
     * @param interceptorMappingInfo 拦截器
     */
    public void addInterceptor(InterceptorMappingInfo interceptorMappingInfo) {
        this.interceptorMappings.add(interceptorMappingInfo);
    }

    /**
     * 添加拦截器
     *
     * @param interceptorMappingInfos 拦截器列表
     */
    public void addInterceptor(List<InterceptorMappingInfo> interceptorMappingInfos) {
        this.interceptorMappings.addAll(interceptorMappingInfos);
    }

    /**
     * @return 获取所有的拦截器
     */
    public List<InterceptorMappingInfo> getInterceptorMappings() {
        // An empty store gives the shared empty list; otherwise callers get a read-only view that
        // reflects later additions.
        if (CollUtil.isEmpty(interceptorMappings)) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(interceptorMappings);
    }

    public void setPathMatcher(PathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }
}
