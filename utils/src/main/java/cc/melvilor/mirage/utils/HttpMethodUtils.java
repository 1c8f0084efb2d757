/*
 * Turns a method name into a Vert.x HttpMethod, giving null for null or empty input.
 */
package cc.melvilor.mirage.utils;

import io.vertx.core.http.HttpMethod;

import org.jetbrains.annotations.Nullable;

/**
 * HTTP 方法工具类
 */
public final class HttpMethodUtils {

    private HttpMethodUtils() {
    }

    /**
     * 把方法名解析为 {@link HttpMethod}，为空时返回 null
     */
    @Nullable
    public static HttpMethod resolve(@Nullable String method) {
        return method == null || method.isEmpty() ? null : HttpMethod.valueOf(method);
    }

}
