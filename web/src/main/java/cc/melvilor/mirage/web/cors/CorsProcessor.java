package cc.melvilor.mirage.web.cors;

import cc.melvilor.mirage.web.HttpRequest;
import cc.melvilor.mirage.web.HttpResponse;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * 为 HTTP 请求提供 CORS 处理的方法，并提供可应用于期望结果的配置属性。
 *
 */
public interface CorsProcessor {

    /**
     * 对给定请求执行 CORS，如果请求被接受则返回 true应用于该请求，或返回 false 如果请求是拒绝一个.
     */
    Future<Boolean> processRequest(@Nullable CorsConfiguration configuration,
                                   HttpRequest request,
                                   HttpResponse response);

}
