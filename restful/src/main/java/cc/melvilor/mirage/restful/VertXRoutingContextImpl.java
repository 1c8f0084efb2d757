/*
 * Wraps a Vert.x web RoutingContext as the framework's RoutingContext, with data storage, path,
 * reroute, next and end handlers delegated to the wrapped context. The request and response
 * wrappers are created lazily on first access and then cached. The one-argument overloads replace
 * the cached wrapper, so later callers see the substituted request or response.
 */
package cc.melvilor.mirage.restful;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * 基于 vertx {@link io.vertx.ext.web.RoutingContext} 的路由上下文，请求与响应在首次使用时创建
 */
public class VertXRoutingContextImpl implements RoutingContext {

    @NotNull
    private final io.vertx.ext.web.RoutingContext context;

    private HttpRequest request;

    private HttpResponse response;

    public VertXRoutingContextImpl(@NotNull io.vertx.ext.web.RoutingContext context) {
        this.context = context;
    }

    @Override
    public Vertx vertx() {
        return context.vertx();
    }

    @Override
    public HttpRequest request() {
        // The request wrapper receives both the raw Vert.x context and this framework context.
        if (Objects.isNull(request)) request = new VertXHttpRequestImpl(context, this);
        return request;
    }

    @Override
    public HttpRequest request(HttpRequest request) {
        // Replaces the cached request; passing null makes the next request() call build a fresh
        // wrapper.
        this.request = request;
        return request;
    }

    @Override
    public HttpResponse response() {
        // The response wrapper gets this framework context, not the Vert.x one, so its context()
        // returns the same object.
        if (Objects.isNull(response)) response = new VertXHttpResponseImpl(this, context.response());
        return response;
    }

    @Override
    public HttpResponse response(HttpResponse response) {
        this.response = response;
        return response;
    }

    @Override
    public RoutingContext put(String key, Object obj) {
        context.put(key, obj);
        return this;
    }

    @Override
    public <T> T get(String key) {
        return context.get(key);
    }

    @Override
    public <T> T get(String key, Supplier<T> supplier) {
        T value = context.get(key);
        // A stored null and a missing key both fall back to the supplier, which is called on every
        // miss and whose result is not stored.
        return Objects.nonNull(value) ? value : supplier.get();
    }

    @Override
    public <T> T remove(String key) {
        return context.remove(key);
    }

    @Override
    public Map<String, Object> data() {
        return context.data();
    }

    @Override
    public String normalizedPath() {
        return context.normalizedPath();
    }

    @Override
    public void reroute(HttpMethod method, String path) {
        context.reroute(method, path);
    }

    @Override
    public void next() {
        context.next();
    }

    @Override
    public int addEndHandler(Handler<AsyncResult<Void>> handler) {
        return context.addEndHandler(handler);
    }

    @Override
    public boolean removeEndHandler(int handlerID) {
        return context.removeEndHandler(handlerID);
    }

}
