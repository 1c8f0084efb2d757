/*
 * Builds a Vert.x Router and starts an HTTP server from one options object. Every request first
 * passes a body handler and then a session handler backed by a local session store, both on
 * catch-all routes registered ahead of any mapping. The router mapping handlers are sorted by
 * order and bound one after another as a chain of futures. The server is created and listens only
 * after every bind succeeds; the first failure fails the returned future and no server is created.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.BodyHandlerOptions;
import cc.melvilor.mirage.restful.bind.SessionHandlerOptions;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.SessionHandler;
import io.vertx.ext.web.sstore.LocalSessionStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 按 {@link VertxRouterDispatcherOptions} 创建路由并启动 http 服务器
 */
public final class VertxRouterDispatcherHandler {

    private VertxRouterDispatcherHandler() {
    }

    /**
     * 创建路由（请求体处理、会话处理，再按顺序绑定每个 {@link RouterMappingHandler}）并启动 http 服务器
     *
     * @return 监听中的服务器
     */
    @NotNull
    public static Future<HttpServer> createHttpServer(@NotNull Vertx vertx, @NotNull VertxRouterDispatcherOptions options) {
        Router router = Router.router(vertx);
        // Registered before the session handler and every mapping, so the body is already read
        // when the later handlers run.
        router.route().handler(createBodyHandler(options.getBodyOptions()));
        router.route().handler(createSessionHandler(vertx, options.getSessionOptions()));

        // Sorting a copy leaves the list from the options untouched.
        List<RouterMappingHandler> handlers = new ArrayList<>(options.getRouterMappingHandlers());
        // Lower order binds first: orders 10, -1, 5 bind as -1, 5, 10, and equal orders keep their
        // list order because List.sort is stable.
        handlers.sort(Comparator.comparingInt(RouterMappingHandler::getOrder));
        Future<Void> bound = Future.succeededFuture();
        for (RouterMappingHandler handler : handlers) {
            // compose starts each bind only after the previous one succeeds; a failed bind skips
            // the remaining binds and the server start.
            bound = bound.compose(v -> handler.bindRouterMapping(router));
        }
        return bound.compose(v -> vertx.createHttpServer(options.getServerOptions())
                .requestHandler(router)
                .listen());
    }

    private static BodyHandler createBodyHandler(BodyHandlerOptions options) {
        return BodyHandler.create()
                .setBodyLimit(options.getBodyLimit())
                .setHandleFileUploads(options.isHandleFileUploads())
                .setUploadsDirectory(options.getUploadsDir())
                .setMergeFormAttributes(options.isMergeFormAttributes())
                .setDeleteUploadedFilesOnEnd(options.isDeleteUploadedFilesOnEnd())
                .setPreallocateBodyBuffer(options.isPreallocateBodyBuffer());
    }

    private static SessionHandler createSessionHandler(Vertx vertx, SessionHandlerOptions options) {
        SessionHandlerOptions.SessionStoreOptions storeOptions = options.getStoreOptions();
        // Sessions are kept in a local, in-process store whose map name and reaper interval come
        // from the store options.
        return SessionHandler.create(LocalSessionStore.create(vertx, storeOptions.getMapName(), storeOptions.getReaperInterval()))
                .setSessionCookieName(options.getSessionCookieName())
                .setSessionCookiePath(options.getSessionCookiePath())
                .setSessionTimeout(options.getSessionTimeout())
                .setNagHttps(options.isNagHttps())
                .setCookieSecureFlag(options.isSessionCookieSecure())
                .setCookieHttpOnlyFlag(options.isSessionCookieHttpOnly())
                .setMinLength(options.getMinLength())
                .setCookieSameSite(options.getCookieSameSite())
                .setLazySession(options.isLazySession());
    }

}
