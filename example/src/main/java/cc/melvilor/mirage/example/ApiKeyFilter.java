/*
 * Guards /admin paths by comparing the X-Api-Key request header with a fixed expected value: a
 * match passes the context on, and anything else is answered with 401 by the filter itself.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.restful.Filter;
import cc.melvilor.mirage.restful.RoutingContext;
import cc.melvilor.mirage.restful.bind.annotation.WebFilter;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Promise;

/**
 * /admin 下的请求需要请求头 X-Api-Key: secret，否则答复 401
 */
@WebFilter(filterName = "apiKey", includePatterns = "/admin/**")
public class ApiKeyFilter implements Filter {

    @Override
    public void doFilter(RoutingContext context, Promise<RoutingContext> promise) {
        // Calling equals on the literal means a missing header, which comes back as null, just
        // fails the check instead of throwing.
        if ("secret".equals(context.request().getHeader("X-Api-Key"))) {
            promise.complete(context);
            return;
        }
        context.response().setStatusCode(HttpResponseStatus.UNAUTHORIZED.code()).end();
        promise.complete(null);
    }

}
