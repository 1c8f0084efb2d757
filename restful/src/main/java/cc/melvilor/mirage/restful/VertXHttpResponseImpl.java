/*
 * Adapts a Vert.x HttpServerResponse to the framework's HttpResponse. Status code, status message
 * and the end calls pass straight through to the Vert.x response, and the setters return this for
 * chaining. Headers are wrapped once at construction in an HttpHeaderMap built from the response's
 * header multimap, and that same wrapper is returned on every headers() call.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.http.HttpHeaderMap;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerResponse;

import org.jetbrains.annotations.NotNull;

/**
 * vertx 的 http 响应
 */
public class VertXHttpResponseImpl implements HttpResponse {

    /**
     * The framework routing context this response belongs to, as returned by context().
     */
    @NotNull
    private final RoutingContext context;

    @NotNull
    private final HttpServerResponse response;

    @NotNull
    private final HttpHeaderMap headers;

    public VertXHttpResponseImpl(@NotNull RoutingContext context, @NotNull HttpServerResponse response) {
        this.context = context;
        this.response = response;
        this.headers = new HttpHeaderMap(response.headers());
    }

    @Override
    public RoutingContext context() {
        return context;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @Override
    public HttpResponse setStatusCode(int statusCode) {
        response.setStatusCode(statusCode);
        return this;
    }

    @Override
    public String getStatusMessage() {
        return response.getStatusMessage();
    }

    @Override
    public HttpResponse setStatusMessage(String statusMessage) {
        response.setStatusMessage(statusMessage);
        return this;
    }

    @Override
    public HttpHeaderMap headers() {
        return headers;
    }

    @Override
    public boolean ended() {
        return response.ended();
    }

    @Override
    public Future<Void> end() {
        return response.end();
    }

    @Override
    public Future<Void> end(Buffer chunk) {
        return response.end(chunk);
    }

    /**
     * Callback form of end: the handler receives the write result instead of a Future being
     * returned.
     */
    @Override
    public void end(Buffer chunk, Handler<AsyncResult<Void>> handler) {
        response.end(chunk, handler);
    }

}
