/*
 * Times requests under /hello. preHandle stores a nanosecond start time in the request context and
 * adds an X-Intercepted header to the response. afterCompletion reads that start time back and
 * logs the elapsed time.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.restful.HandlerInterceptor;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.VertxInvokeHandler;
import cc.melvilor.mirage.restful.bind.annotation.WebInterceptor;

import io.vertx.core.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录 /hello 下请求的处理时间
 */
@WebInterceptor(interceptorName = "timing", includePatterns = "/hello/**")
public class TimingInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(TimingInterceptor.class);

    @Override
    public Future<Boolean> preHandle(HttpRequest request, HttpResponse response, VertxInvokeHandler handler) {
        request.context().put("example.start", System.nanoTime());
        response.headers().set("X-Intercepted", "timing");
        return Future.succeededFuture(true);
    }

    @Override
    public Future<Void> afterCompletion(HttpRequest request, HttpResponse response, VertxInvokeHandler handler, Throwable cause) {
        // The start value is present because afterCompletion runs only for interceptors whose
        // preHandle let the request through, and unboxing it into a long relies on that.
        long start = request.context().get("example.start");
        if (log.isInfoEnabled()) {
            // Dividing nanoseconds by 1000 gives microseconds, e.g. 2,500,000 ns is logged as
            // 2500.
            log.info("{} 处理耗时 {} 微秒", request.path(), (System.nanoTime() - start) / 1000);
        }
        return Future.succeededFuture();
    }

}
