package cc.melvilor.mirage.restful.cors;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * 根据{@link CorsConfiguration}应用CORS验证和逻辑的策略。  默认实现是 {@link DefaultCorsProcessor}。
 *
 */
public interface CorsProcessor {

    /**
     * 通过检查请求的原始、主机和配置并可能拒绝请求来处理请求
     *
     * @param config   要为请求应用的CORS配置。
     * @param request  HTTP Vert.x请求。
     * @param response HTTP Vert.x响应。
     * @return 如果请求被拒绝且不需要进一步处理，则返回 {@code false}；如果请求被接受且需要后续请求处理，则返回 {@code true}。
     */
    Future<Boolean> processRequest(
            @Nullable CorsConfiguration config, HttpRequest request, HttpResponse response
    );
}
