/*
 * Runs an ordered chain of path-matched filters for every request before later router handlers. A
 * per-request AtomicInteger stored in the routing context tracks the position in the filter list.
 * Each matching filter receives a continuation that installs the request and response it was given
 * and advances to the next filter. When the list is exhausted, control passes to the next router
 * handler. Filters are held in a SelfSortSet built from each entry's order and filter name.
 */
package cc.melvilor.mirage.web;

import cc.melvilor.mirage.utils.collection.SelfSortSet;
import cc.melvilor.mirage.web.util.PathUtil;
import cc.melvilor.mirage.web.util.RoutingContextUtils;

import io.vertx.core.Future;
import io.vertx.ext.web.Router;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class VertxRouterFilterMappingHandler implements RouterMappingHandler {

    private static final Logger log = LoggerFactory.getLogger(VertxRouterFilterMappingHandler.class);

    /**
     * Context key for the per-request filter cursor; the cursor starts at -1 so the first
     * increment selects index 0.
     */
    private static final String FILTER_INDEX_KEY = "_FILTER_INDEX";

    private final List<FilterMappingInfo> filters = new SelfSortSet<>(FilterMappingInfo::getOrder, FilterMappingInfo::getFilterName);
    private PathMatcher pathMatcher = new AntPathMatcher();


    public VertxRouterFilterMappingHandler addFilter(FilterMappingInfo... filters) {
        this.filters.addAll(Arrays.asList(filters));
        return this;
    }

    public VertxRouterFilterMappingHandler addFilter(List<FilterMappingInfo> filterArr) {
        filters.addAll(filterArr);
        return this;
    }

    public void handleFilter(io.vertx.ext.web.RoutingContext ctx) {

        RoutingContext context = RoutingContextUtils.createVertXRoutingContext(ctx);

        // The cursor is created only once per context, so calling this handler again for the same
        // request continues rather than restarts the chain.
        AtomicInteger index = (AtomicInteger) context.get(FILTER_INDEX_KEY);
        if (index == null) {
            index = new AtomicInteger(-1);
            context.put(FILTER_INDEX_KEY, index);
        }

        if (filters.size() == 0) {
            ctx.next();
            return;
        }

        doInternalFilter(context);
    }

    private void doInternalFilter(RoutingContext context) {

        AtomicInteger index = (AtomicInteger) context.get(FILTER_INDEX_KEY);
        // Example: with three filters, the fourth step raises the cursor to 3, which is not below
        // the size, so the chain ends and the router moves on.
        if (index.incrementAndGet() >= filters.size()) {
            context.next();
            return;
        }

        FilterMappingInfo mappingInfo = filters.get(index.get());


        String[] excludePatterns = mappingInfo.getExcludePatterns();
        String[] includePatterns = mappingInfo.getIncludePatterns();
        // A filter that does not match the normalised path is skipped by recursing straight to the
        // next index.
        boolean matches = PathUtil.matches(new String[]{context.normalisedPath()}, pathMatcher, excludePatterns, includePatterns);
        if (!matches) {
            doInternalFilter(context);
            return;
        }

        Filter filter = mappingInfo.getFilter();

        // Registered once for each filter that matched, so destroy runs when this request ends.
        context.addEndHandler(event -> filter.destroy());
        // The chain advances only if the filter calls the continuation. Later filters and handlers
        // see the request and response it passes, not the originals.
        filter.doFilter(context.request(), context.response(), (request, response) -> {
            context.request(request);
            context.response(response);
            doInternalFilter(context);
        });
    }

    @Override
    public Future<Void> initRouterMapping(Router router) {
        // A route with no path matches all requests, so every request enters the filter chain.
        router.route().handler(this::handleFilter);
        return Future.succeededFuture();
    }
    
    public void setPathMatcher(PathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }
}
