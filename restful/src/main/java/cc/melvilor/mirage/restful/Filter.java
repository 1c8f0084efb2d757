package cc.melvilor.mirage.restful;

import io.vertx.core.Promise;

/**
 * 在路由处理之前执行的请求过滤器
 */
public interface Filter {

    /**
     * 过滤请求：放行时以要继续处理的上下文完成 promise，自行响应了请求时以 null 完成
     *
     * @param context 路由上下文
     * @param promise 过滤结果
     */
    void doFilter(RoutingContext context, Promise<RoutingContext> promise);

    /**
     * 请求结束时调用，用于释放过滤器在本次请求中占用的资源
     */
    default void destroy(Promise<Void> promise) {
        // The default has nothing to release, so it completes at once and request teardown can go
        // on.
        promise.complete();
    }

}
