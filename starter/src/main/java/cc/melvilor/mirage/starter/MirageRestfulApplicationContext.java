/*
 * Extends the application context so that, at finishStart, it builds a request mapping handler and
 * a filter handler from the application's beans. It then starts the HTTP server and blocks until
 * it listens, before letting the parent finish starting. Filters come from beans annotated with
 * WebFilter. Server settings come from a VertxRouterDispatcherOptions bean when one exists,
 * otherwise from defaults. stop closes the server before the parent stops.
 */
package cc.melvilor.mirage.starter;

import cc.melvilor.mirage.restful.Filter;
import cc.melvilor.mirage.restful.FilterMappingInfo;
import cc.melvilor.mirage.restful.MirageRequestMappingHandler;
import cc.melvilor.mirage.restful.RouterMappingHandler;
import cc.melvilor.mirage.restful.VertxRouterDispatcherHandler;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;
import cc.melvilor.mirage.restful.VertxRouterFilterMappingHandler;
import cc.melvilor.mirage.restful.bind.annotation.WebFilter;
import cc.melvilor.mirage.utils.FutureUtils;
import cc.melvilor.mirage.utils.reflection.DefaultParameterNameDiscoverer;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同时提供 http 服务的应用上下文：核心启动完成后，注册应用 bean 中的控制器、异常处理、拦截器与过滤器并启动 http 服务器
 */
public class MirageRestfulApplicationContext extends MirageApplicationContext {

    private static final Logger log = LoggerFactory.getLogger(MirageRestfulApplicationContext.class);

    /**
     * 运行中的 http 服务器
     */
    private HttpServer httpServer;

    public MirageRestfulApplicationContext(ClassLoader classLoader) {
        super(classLoader);
    }

    @Override
    protected void finishStart() {
        Vertx vertx = getVertx();
        MirageRequestMappingHandler requestMappingHandler = new MirageRequestMappingHandler(vertx, new DefaultParameterNameDiscoverer());
        requestMappingHandler.setApplicationContext(this);
        requestMappingHandler.init();

        VertxRouterFilterMappingHandler filterMappingHandler = new VertxRouterFilterMappingHandler();
        filterMappingHandler.setApplicationContext(this);
        for (String beanName : getBeanNamesForAnnotation(WebFilter.class)) {
            // Each name returned for the annotation is expected to carry it. A null here throws
            // and aborts startup.
            WebFilter webFilter = Objects.requireNonNull(findAnnotationOnBean(beanName, WebFilter.class));
            // The bean is fetched as a Filter, while its name, include and exclude patterns, and
            // order come from the annotation.
            filterMappingHandler.addFilter(FilterMappingInfo.builder()
                    .filterName(webFilter.filterName())
                    .includePatterns(webFilter.includePatterns())
                    .excludePatterns(webFilter.excludePatterns())
                    .filter(getBean(beanName, Filter.class))
                    .order(webFilter.order())
                    .build());
        }

        VertxRouterDispatcherOptions options = containsBean(VertxRouterDispatcherOptions.class)
                ? getBean(VertxRouterDispatcherOptions.class) : new VertxRouterDispatcherOptions();
        // Copied into a new ArrayList because the configured list may be immutable, as the List.of
        // list in FilteredApplicationTest is.
        List<RouterMappingHandler> routerMappingHandlers = new ArrayList<>(options.getRouterMappingHandlers());
        // Handlers from the options keep their positions, and the filter handler and then the
        // request mapping handler are appended after them. A filter handler listed in the options
        // and WebFilter beans therefore both run.
        routerMappingHandlers.add(filterMappingHandler);
        routerMappingHandlers.add(requestMappingHandler);
        options.setRouterMappingHandlers(routerMappingHandlers);

        // Blocks until the server is bound. This throws if finishStart runs on an event loop
        // thread, because await refuses there.
        httpServer = FutureUtils.await(VertxRouterDispatcherHandler.createHttpServer(vertx, options));
        if (log.isInfoEnabled()) {
            log.info("http 服务器已启动，端口：{}", httpServer.actualPort());
        }
        super.finishStart();
    }

    @Override
    public void stop() {
        // stop leaves the server alone if it never started. Clearing the field makes a second stop
        // skip the close.
        if (Objects.nonNull(httpServer)) {
            FutureUtils.await(httpServer.close());
            httpServer = null;
        }
        super.stop();
    }

}
