/*
 * Runs each request through a CORS check before it goes any further down the filter chain.
 * doFilter hands the stored configuration, request and response to processRequest, which passes
 * them on to the held processor. The future's outcome then decides how the promise is completed:
 * with the context so the chain continues, or with null once the response has been ended here.
 */
package cc.melvilor.mirage.restful.cors;

import cc.melvilor.mirage.restful.Filter;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.RoutingContext;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jetbrains.annotations.Nullable;

/**
 * 用于处理跨源请求的简单过滤器
 *
 */
public class CorsFilter implements CorsProcessor, Filter {

    private static final Logger log = LoggerFactory.getLogger(CorsFilter.class);

    private final CorsConfiguration corsConfiguration;

    /**
     * Used by the one-argument constructor; the two-argument constructor replaces it, so the CORS
     * logic itself always lives in this processor.
     */
    private CorsProcessor corsProcessor = new DefaultCorsProcessor();

    /**
     * 构造使用提供的 {@link CorsConfiguration} 进行验证的筛选器。
     *
     * @param corsConfiguration {@link CorsConfiguration} 用于检查的实例.
     */
    public CorsFilter(CorsConfiguration corsConfiguration) {
        this.corsConfiguration = corsConfiguration;
    }

    /**
     * Lets callers supply their own CORS logic while keeping the filter's chain handling.
     */
    public CorsFilter(CorsConfiguration corsConfiguration,
                      CorsProcessor corsProcessor) {
        this.corsConfiguration = corsConfiguration;
        this.corsProcessor = corsProcessor;
    }

    @Override
    public void doFilter(RoutingContext context, Promise<RoutingContext> promise) {
        HttpRequest request = context.request();
        HttpResponse response = context.response();
        // A failed future ends the request with status 500, and a rejected request has already
        // been answered with 403. After an accepted request, OPTIONS requests get an empty
        // response here and never reach the chain, while every other method continues down it.
        processRequest(corsConfiguration, request, response)
                .onComplete(ar -> {
                    if (ar.succeeded()) {
                        if (!ar.result()) {
                            // Null instead of the context tells the chain to stop; the response is
                            // not touched here.
                            promise.complete(null);
                            return;
                        }
                        if (HttpMethod.OPTIONS.equals(request.method())) {
                            response.end();
                            promise.complete(null);
                            return;
                        }
                        promise.complete(context);
                    } else {
                        if (log.isWarnEnabled()) {
                            // Logged with an empty message and the cause only, before the 500
                            // status is set.
                            log.warn("", ar.cause());
                        }
                        response.setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                        response.end();
                        promise.complete(null);
                    }
                });
    }

    @Override
    public Future<Boolean> processRequest(@Nullable CorsConfiguration configuration,
                                          HttpRequest request,
                                          HttpResponse response) {
        // Only delegates, so this filter can also be used wherever a CorsProcessor is expected.
        return corsProcessor.processRequest(configuration, request, response);
    }
}
