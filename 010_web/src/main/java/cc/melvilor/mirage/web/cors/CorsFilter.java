package cc.melvilor.mirage.web.cors;

import cc.melvilor.mirage.web.Filter;
import cc.melvilor.mirage.web.FilterChain;
import cc.melvilor.mirage.web.HttpRequest;
import cc.melvilor.mirage.web.HttpResponse;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.http.HttpMethod;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

/**
 * 用于处理跨源请求的简单过滤器
 *
 */
public class CorsFilter implements CorsProcessor, Filter {

    private static final Log logger = LogFactory.getLog(CorsFilter.class);

    private final CorsConfiguration corsConfiguration;

    /**
     * Defaults to DefaultCorsProcessor. The two-argument constructor replaces it, and every
     * processRequest call goes through whichever processor is set here.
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

    public CorsFilter(CorsConfiguration corsConfiguration,
                      CorsProcessor corsProcessor) {
        this.corsConfiguration = corsConfiguration;
        this.corsProcessor = corsProcessor;
    }

    @Override
    public void doFilter(HttpRequest request,
                         HttpResponse response,
                         FilterChain chain) {
        // A failed future ends the request with status 500. After a successful future, OPTIONS
        // requests get an empty response here and never reach the chain, while every other method
        // continues down it.
        processRequest(corsConfiguration, request, response)
                .onComplete(ar -> {
                    if (ar.succeeded()) {
                        if (HttpMethod.OPTIONS.equals(request.method())) {
                            response.end();
                            return;
                        }
                        chain.doNext(request, response);
                    } else {
                        if (logger.isWarnEnabled()) {
                            logger.warn(ar.cause());
                        }
                        response.setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                        response.end();
                    }
                });
    }

    @Override
    public Future<Boolean> processRequest(@Nullable CorsConfiguration configuration,
                                          HttpRequest request,
                                          HttpResponse response) {
        // The configuration may be null. It is handed to the processor unchanged.
        return corsProcessor.processRequest(configuration, request, response);
    }
}
