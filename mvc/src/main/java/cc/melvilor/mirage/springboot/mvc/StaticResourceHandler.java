/*
 * Mounts a Vert.x StaticHandler on a catch-all route of the router, with hidden files excluded and
 * caching disabled, and completes at once with a succeeded future.
 */
package cc.melvilor.mirage.springboot.mvc;

import cc.melvilor.mirage.restful.RouterMappingHandler;

import io.vertx.core.Future;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.StaticHandler;

/**
 * 静态资源处理
 */
public class StaticResourceHandler implements RouterMappingHandler {

    @Override
    public Future<Void> bindRouterMapping(Router router) {
        router.route().handler(StaticHandler.create()
                .setIncludeHidden(false)
                .setCachingEnabled(false));
        return Future.succeededFuture();
    }

}
