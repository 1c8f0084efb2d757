/*
 * Runs a chain of registered filters on every request before later route handlers.
 * bindRouterMapping installs handleFilter on a route with no path, and a per-request AtomicInteger
 * index lives in the context under FILTER_INDEX_KEY. doInternalFilter advances that index and
 * skips filters whose include and exclude patterns do not match the normalized path. Otherwise it
 * calls the filter with a promise: a context continues the chain, null stops it, and a failure
 * answers 500. Once the index passes the last filter the key is removed and the request moves to
 * the next route handler.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.util.PathUtil;
import cc.melvilor.mirage.restful.util.RoutingContextUtils;
import cc.melvilor.mirage.utils.PathMatcher;
import cc.melvilor.mirage.utils.collection.SelfSortSet;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.ext.web.Router;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vertx路由过滤器，所有的过滤器必须在
 * {@link VertxRouterMappingHandler} 之前执行
 *
 */
public class VertxRouterFilterMappingHandler extends AbstractApplicationContextAware implements RouterMappingHandler {

    private static final Logger log = LoggerFactory.getLogger(VertxRouterFilterMappingHandler.class);

    private static final String FILTER_INDEX_KEY = ".mirage_FILTER_INDEX";

    /**
     * 过滤器列表
     */
    private final List<FilterMappingInfo> filters = new SelfSortSet<>(FilterMappingInfo::getOrder,
            FilterMappingInfo::getFilterName);


    /**
     * 路径匹配器
     */
    private PathMatcher pathMatcher = PathUtil.DEFAULT_PATH_MATCHER;

    /**
     * 添加过滤器
     */
    public VertxRouterFilterMappingHandler addFilter(FilterMappingInfo... filters) {
        // Filters go into the SelfSortSet built with each filter's order and name as its key
        // functions; returns this for chaining.
        this.filters.addAll(Arrays.asList(filters));
        return this;
    }

    /**
     * 添加过滤器
     */
    public VertxRouterFilterMappingHandler addFilter(List<FilterMappingInfo> filterArr) {
        filters.addAll(filterArr);
        return this;
    }

    public void handleFilter(io.vertx.ext.web.RoutingContext ctx) {
        RoutingContext context = RoutingContextUtils.createVertXRoutingContext(ctx);

        // 忽略过滤器，直接传输到下一个环节
        if (filters.size() == 0) {
            context.next();
            return;
        }

        AtomicInteger index = context.get(FILTER_INDEX_KEY);
        // The chain removes its index when it ends, so a filter handler after this one starts at
        // its own first filter.
        if (index == null) {
            // Starting at -1 makes the first increment in doInternalFilter select index 0.
            index = new AtomicInteger(-1);
            context.put(FILTER_INDEX_KEY, index);
        }

        doInternalFilter(context);
    }

    private void doInternalFilter(@NotNull RoutingContext context) {

        // The index is read from the context passed in, which after a filter may be the context
        // that filter returned, so that context must still carry the key or IllegalStateException
        // is thrown.
        AtomicInteger index = context.get(FILTER_INDEX_KEY);

        if (Objects.isNull(index)) {
            throw new IllegalStateException("过滤器索引对象不存在，请检查是否被人为删除！");
        }

        // 没有了，结束调用流程
        if (index.incrementAndGet() >= filters.size()) {
            // With two filters the index goes 0, 1, then 2, which equals the size and ends the
            // chain here.
            context.remove(FILTER_INDEX_KEY);
            context.next();
            return;
        }

        FilterMappingInfo mappingInfo = filters.get(index.get());

        String[] excludePatterns = mappingInfo.getExcludePatterns();
        String[] includePatterns = mappingInfo.getIncludePatterns();

        boolean matches = PathUtil.matches(new String[]{context.normalizedPath()}, pathMatcher, excludePatterns, includePatterns);

        // 没有参与过滤
        if (!matches) {
            // A skipped filter recurses straight into the next one within the same call.
            doInternalFilter(context);
            return;
        }

        // 执行过滤器
        Filter filter = mappingInfo.getFilter();

        // 增加请求结束销毁回调
        context.addEndHandler((AsyncResult<Void> result) -> {
            // An end handler is added for every request on which this filter runs, so destroy is
            // called once per such request when it ends; a failed destroy is only logged.
            Promise<Void> promise = Promise.promise();
            filter.destroy(promise);

            // 销毁回调结果集
            promise.future().onFailure(cause -> {
                if (log.isWarnEnabled()) {
                    log.warn("", cause);
                }
            });
        });

        Promise<RoutingContext> contextPromise = Promise.promise();

        // 执行过滤
        filter.doFilter(context, contextPromise);

        contextPromise.future().onComplete(ar -> {
            if (ar.succeeded()) {
                RoutingContext resultCtx = ar.result();

                // 过滤器不放行，则直接断开调用链，并返回响应结果
                if (Objects.isNull(resultCtx)) {
                    return;
                }

                // Continues with the context the filter returned, which need not be the original
                // one.
                doInternalFilter(resultCtx);
            } else {

                if (log.isWarnEnabled()) {
                    log.warn("", ar.cause());
                }

                // 出现异常，直接返回异常
                HttpResponse response = context.response();
                // A failed filter is answered on the original context's response with status 500
                // and no body, and no further filter runs.
                response.setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                response.end();
            }
        });
    }


    @Override
    public Future<Void> bindRouterMapping(@NotNull Router router) {
        // route() with no path matches every request, so the filters see all traffic.
        router.route().handler(this::handleFilter);
        return Future.succeededFuture();
    }

    @Override
    public int getOrder() {
        // Returns the smallest int value as this handler's rank among RouterMappingHandlers.
        return Integer.MIN_VALUE;
    }

    public void setPathMatcher(PathMatcher pathMatcher) {
        // Replaces PathUtil.DEFAULT_PATH_MATCHER for path checks made after this call.
        this.pathMatcher = pathMatcher;
    }
}
