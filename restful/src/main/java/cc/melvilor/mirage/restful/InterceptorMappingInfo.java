/*
 * Immutable, builder-created description of one interceptor: its name, include and exclude path
 * patterns, handler and order value. Equality and hashing use only the name. Two entries with the
 * same name therefore count as duplicates in hash-based collections, whatever their patterns,
 * handler or order.
 */
package cc.melvilor.mirage.restful;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import java.util.Objects;

/**
 * 拦截器的映射信息
 */
@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class InterceptorMappingInfo {

    /**
     * 拦截器名称
     */
    private final String interceptorName;

    /**
     * 包含拦截路径
     */
    private final String[] includePatterns;

    /**
     * 排除拦截路径
     */
    private final String[] excludePatterns;

    /**
     * 处理器
     */
    private final HandlerInterceptor handler;

    /**
     * 处理优先级
     */
    private final int order;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterceptorMappingInfo that = (InterceptorMappingInfo) o;
        // A null name equals only another null name.
        return Objects.equals(interceptorName, that.interceptorName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(interceptorName);
    }
}
