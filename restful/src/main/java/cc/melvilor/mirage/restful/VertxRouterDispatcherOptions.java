/*
 * Mutable settings holder for the Vert.x router dispatcher: HTTP server options, body and session
 * handler options, and the RouterMappingHandler list to bind.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.BodyHandlerOptions;
import cc.melvilor.mirage.restful.bind.SessionHandlerOptions;

import io.vertx.core.http.HttpServerOptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vertx路由配置参数
 *
 */
public class VertxRouterDispatcherOptions {

    private static final Logger log = LoggerFactory.getLogger(VertxRouterDispatcherOptions.class);

    /**
     * Each instance gets its own HttpServerOptions, while body and session options start as the
     * shared DEFAULT constants of their classes.
     */
    private HttpServerOptions serverOptions = new HttpServerOptions();

    private BodyHandlerOptions bodyOptions = BodyHandlerOptions.DEFAULT;

    private SessionHandlerOptions sessionOptions = SessionHandlerOptions.DEFAULT;

    private List<RouterMappingHandler> routerMappingHandlers = new ArrayList<>();

    public HttpServerOptions getServerOptions() {
        return serverOptions;
    }

    public BodyHandlerOptions getBodyOptions() {
        return bodyOptions;
    }

    public SessionHandlerOptions getSessionOptions() {
        return sessionOptions;
    }

    /**
     * Returns the live list, so adding handlers to it changes these options; the setter replaces
     * the list outright.
     */
    public List<RouterMappingHandler> getRouterMappingHandlers() {
        return routerMappingHandlers;
    }

    public void setServerOptions(HttpServerOptions serverOptions) {
        this.serverOptions = serverOptions;
    }

    public void setBodyOptions(BodyHandlerOptions bodyOptions) {
        this.bodyOptions = bodyOptions;
    }

    public void setSessionOptions(SessionHandlerOptions sessionOptions) {
        this.sessionOptions = sessionOptions;
    }

    public void setRouterMappingHandlers(List<RouterMappingHandler> routerMappingHandlers) {
        this.routerMappingHandlers = routerMappingHandlers;
    }
}
