/*
 * Immutable, builder-created description of what a request mapping matches: its paths, HTTP
 * methods, consumed and produced Content-Type values, and path-pattern kind. equals and hashCode
 * use all five fields and compare arrays by content and in order, so the same values listed in
 * another order make a different key. toString prints only the non-empty arrays.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.annotation.PathPatterns;
import cc.melvilor.mirage.utils.collection.ArrayUtil;

import io.vertx.core.http.HttpMethod;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * 请求信息
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class RequestMappingInfo {

    /**
     * 请求路径
     */
    @Getter
    private final String[] paths;

    /**
     * 请求方式
     */
    @Getter
    private final HttpMethod[] methods;

    /**
     * 接受的表头信息,仅 <code>Content-type</code> 对应的 value
     */
    @Getter
    private final String[] consumes;

    /**
     * 响应的表头信息,仅 <code>Content-type</code> 对应的 value
     */
    @Getter
    private final String[] produces;

    /**
     * 路径的模式
     */
    @Getter
    private final PathPatterns pathPatterns;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestMappingInfo that = (RequestMappingInfo) o;
        // Arrays.equals treats two null arrays as equal, but a null array is not equal to an empty
        // one. pathPatterns is compared with ==, by reference.
        return Arrays.equals(paths, that.paths) &&
               Arrays.equals(methods, that.methods) &&
               Arrays.equals(consumes, that.consumes) &&
               Arrays.equals(produces, that.produces) &&
               pathPatterns == that.pathPatterns;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(paths);
        result = 31 * result + Arrays.hashCode(methods);
        result = 31 * result + Arrays.hashCode(consumes);
        result = 31 * result + Arrays.hashCode(produces);
        // A null pathPatterns adds 0, the same value Arrays.hashCode gives a null array.
        result = 31 * result + (pathPatterns == null ? 0 : pathPatterns.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        // Each section is skipped when its array is empty per ArrayUtil.isEmpty. For example,
        // paths [/a] and methods [GET] give "{ paths [/a], methods [GET] }", and all four empty
        // gives "{ }".
        if (!ArrayUtil.isEmpty(paths)) {
            builder.append(" paths ").append(Arrays.toString(paths));
        }
        if (!ArrayUtil.isEmpty(methods)) {
            builder.append(", methods ").append(Arrays.toString(methods));
        }
        if (!ArrayUtil.isEmpty(consumes)) {
            builder.append(", consumes ").append(Arrays.toString(consumes));
        }
        if (!ArrayUtil.isEmpty(produces)) {
            builder.append(", produces ").append(Arrays.toString(produces));
        }
        builder.append(" }");
        return builder.toString();
    }

}
