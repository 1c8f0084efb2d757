/*
 * Hooks that run around handler methods. preHandle can stop a request by yielding false, and
 * afterCompletion runs after the response for interceptors that let the request through; the
 * defaults let everything pass.
 */
package cc.melvilor.mirage.restful;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * 处理器拦截器，在匹配路径的处理器方法前后执行
 */
public interface HandlerInterceptor {

    /**
     * 处理器执行前调用
     *
     * @return false 时停止处理本次请求（拦截器应自行响应）
     */
    default Future<Boolean> preHandle(HttpRequest request, HttpResponse response, VertxInvokeHandler handler) {
        return Future.succeededFuture(true);
    }

    /**
     * 响应结束后调用，只对 preHandle 放行的拦截器调用
     *
     * @param cause 响应失败的原因，成功时为 null
     */
    default Future<Void> afterCompletion(HttpRequest request, HttpResponse response, VertxInvokeHandler handler,
                                         @Nullable Throwable cause) {
        return Future.succeededFuture();
    }

}
