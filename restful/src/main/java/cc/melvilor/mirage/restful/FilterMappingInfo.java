/*
 * Describes one filter registration, holding its name, include and exclude path patterns, the
 * filter instance and its order, built through Lombok's builder and read through getters. Equality
 * and hash code depend on filterName alone.
 */
package cc.melvilor.mirage.restful;

import lombok.Builder;
import lombok.Getter;

import java.util.Objects;

/**
 * 过滤器映射信息
 *
 */
@Getter
@Builder
public class FilterMappingInfo {

    /**
     * 过滤器名称
     */
    private final String filterName;

    /**
     * 包含路径
     */
    private final String[] includePatterns;

    /**
     * 排除路径
     */
    private final String[] excludePatterns;
    /**
     * 过滤器
     */
    private final Filter filter;

    /**
     * 过滤器顺序
     */
    private final int order;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterMappingInfo that = (FilterMappingInfo) o;
        // Two infos with the same name but different patterns, filter or order count as equal, so
        // a hash-based set keeps only one of them.
        return Objects.equals(filterName, that.filterName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterName);
    }

}
