/*
 * Wraps a vert.x routing context in a RoutingContext at most once per vert.x context. The wrapper
 * is cached in the vert.x context under the RoutingContext class name, so later calls get the same
 * instance back.
 */
package cc.melvilor.mirage.restful.util;

import cc.melvilor.mirage.restful.RoutingContext;
import cc.melvilor.mirage.restful.VertXRoutingContextImpl;

/**
 * 路由上下文工具
 *
 */
public class RoutingContextUtils {

    /**
     * 将 vert.x路由上下文转换为 RoutingContext 上下文对象
     *
     * @param ctx vert.x 路由上下文
     * @return {@link RoutingContext} 上下文对象
     */
    public static RoutingContext createVertXRoutingContext(io.vertx.ext.web.RoutingContext ctx) {
        RoutingContext routingContext = ctx.get(RoutingContext.class.getName());
        if (routingContext == null) {
            // The new wrapper is stored before it is returned, so later calls reuse it.
            ctx.put(RoutingContext.class.getName(), routingContext = new VertXRoutingContextImpl(ctx));
        }
        return routingContext;
    }

}
