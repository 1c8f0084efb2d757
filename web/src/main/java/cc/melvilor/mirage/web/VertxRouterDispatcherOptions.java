/*
 * Holds mutable settings for the Vert.x router dispatcher: HTTP server options, body and session
 * handling options, and the router mapping handlers to install. The builder applies the initial
 * values shown when a field is not given.
 */
package cc.melvilor.mirage.web;

import cc.melvilor.mirage.web.bind.BodyHandlerOptions;
import cc.melvilor.mirage.web.bind.SessionHandlerOptions;

import io.vertx.core.http.HttpServerOptions;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * vertx 的路由调度配置项
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class VertxRouterDispatcherOptions {

    /**
     * vert.x http服务配置项
     */
    @Builder.Default
    private HttpServerOptions serverOptions = new HttpServerOptions();

    /**
     * Shared default body handling options, used unless one is set.
     */
    @Builder.Default
    private BodyHandlerOptions bodyOptions = BodyHandlerOptions.DEFAULT;

    /**
     * Session handling options; like bodyOptions, it starts as the shared DEFAULT instance.
     */
    @Builder.Default
    private SessionHandlerOptions sessionOptions = SessionHandlerOptions.DEFAULT;

    /**
     * 路由映射处理器
     */
    @Builder.Default
    private List<RouterMappingHandler> routerMappingHandlers = new ArrayList<>();

}
