package cc.melvilor.mirage.restful;

import io.vertx.core.Future;
import io.vertx.core.http.HttpHeaders;

import org.jetbrains.annotations.Nullable;
import org.springframework.core.Ordered;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link HandlerExceptionResolver} 实现异常处理的基类.
 *
 */
public abstract class AbstractHandlerExceptionResolver implements HandlerExceptionResolver, Ordered {

    /**
     * Off by default; when true, each resolution this resolver applies to adds Cache-Control:
     * no-store.
     */
    private boolean preventResponseCaching = false;

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Future<Object> resolveException(HttpRequest request,
                                           HttpResponse response,
                                           VertxInvokeHandler handler,
                                           Throwable ex) {

        // When shouldApplyTo rejects the request, the result is a succeeded future holding SKIP,
        // and neither prepareResponse nor doResolveException runs.
        if (shouldApplyTo(request, handler)) {
            // The response is prepared before doResolveException so headers are in place before
            // the subclass produces the body.
            prepareResponse(ex, response);
            return doResolveException(request, response, handler, ex).map(res -> res);
        } else {
            return Future.succeededFuture(SKIP);
        }
    }

    /**
     * 此解析器是否应该执行
     *
     * @param request the current HTTP request
     * @param handler the executed handler, or {@code null} if none chosen at the time of the exception
     * @return {@code true} 应当执行 {@code false} 否则
     */
    protected boolean shouldApplyTo(HttpRequest request, @Nullable VertxInvokeHandler handler) {
        return true;
    }


    /**
     * 构建出日志消息
     */
    protected String buildLogMessage(Throwable ex, HttpRequest request) {
        return "解析异常： [" + ex + "]";
    }

    /**
     * 准备响应
     *
     * @param ex the exception that got thrown during handler execution (无 {@code null})
     * @param response current HTTP response
     */
    protected void prepareResponse(Throwable ex, HttpResponse response) {
        if (this.preventResponseCaching) {
            preventCaching(response);
        }
    }


    /**
     * 阻止缓存
     *
     * @param response current HTTP response
     */
    protected void preventCaching(HttpResponse response) {
        // add appends rather than replaces, so a Cache-Control value set earlier stays alongside
        // no-store.
        response.headers().add(HttpHeaders.CACHE_CONTROL, "no-store");
    }


    /**
     * 设置是否防止响应缓存
     */
    public void setPreventResponseCaching(boolean preventResponseCaching) {
        this.preventResponseCaching = preventResponseCaching;
    }


    /**
     * Do actually resolve the given exception that got thrown during handler execution, returning a result
     * representing the specified handler exception resolution.
     *
     * @param request  current HTTP request
     * @param response current HTTP response
     * @param handler  the executed handler, or {@code null} if none chosen at the time of the exception
     * @param ex       the exception that got thrown during handler execution
     * @return 要处理程序的有效结果的Vertx Future
     */
    protected abstract Future<?> doResolveException(HttpRequest request,
                                                         HttpResponse response,
                                                         VertxInvokeHandler handler,
                                                         Throwable ex);

    @Override
    public int getOrder() {
        // Unless a subclass overrides this, the resolver sorts last among Ordered resolvers.
        return Ordered.LOWEST_PRECEDENCE;
    }

}
