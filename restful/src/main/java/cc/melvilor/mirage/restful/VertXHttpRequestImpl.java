/*
 * Adapts one Vert.x Web request to the framework's HttpRequest interface. The constructor keeps
 * the Vert.x routing context, its server request, a header map built from that request's headers,
 * and the framework routing context that owns this wrapper. Connection, URI, cookie and form data
 * come from the server request. Body, session, path and query parameters come from the Vert.x
 * routing context, while context() and response() hand back the framework context and its
 * response. Server name and port are taken from the Host header, with the local socket address as
 * fallback.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.http.HttpHeaderMap;
import cc.melvilor.mirage.restful.http.MultipartFileUpload;
import cc.melvilor.mirage.restful.http.MultipartFileUploadImpl;

import io.vertx.core.MultiMap;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.Cookie;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.HttpVersion;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.SocketAddress;
import io.vertx.ext.web.ParsedHeaderValues;
import io.vertx.ext.web.Session;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * vertx的http请求
 *
 */
public class VertXHttpRequestImpl implements HttpRequest {

    /**
     * vertx 原始上下文对象
     */
    private final io.vertx.ext.web.RoutingContext routingContext;

    /**
     * vertx 请求体对象
     */
    private final HttpServerRequest httpServerRequest;

    /**
     * 请求头object
     */
    private final HttpHeaderMap httpHeaderMap;

    /**
     * Framework-level context this request belongs to, read by context() and response(); if it is
     * null, context() returns null and response() throws NullPointerException.
     */
    private final cc.melvilor.mirage.restful.RoutingContext nativeRoutingContext;

    public VertXHttpRequestImpl(io.vertx.ext.web.@NotNull RoutingContext routingContext,
                                cc.melvilor.mirage.restful.RoutingContext nativeRoutingContext) {
        this.nativeRoutingContext = nativeRoutingContext;
        this.routingContext = routingContext;
        this.httpServerRequest = routingContext.request();
        // The header map is built once here, so headers() returns the same HttpHeaderMap instance
        // on every call.
        this.httpHeaderMap = new HttpHeaderMap(httpServerRequest.headers());
    }

    @Override
    public cc.melvilor.mirage.restful.RoutingContext context() {
        return nativeRoutingContext;
    }

    @Override
    public HttpResponse response() {
        return nativeRoutingContext.response();
    }

    @Override
    public String getScheme() {
        return httpServerRequest.scheme();
    }

    /**
     * Returns the host without its port. A missing or blank Host header falls back to the local
     * socket address host, or null when there is none. A bracketed IPv6 literal yields the text
     * between '[' and the first ']'. Otherwise everything before the first ':' is kept, so a Host
     * of myhost:8080 gives myhost.
     */
    @Override
    public String getServerName() {
        String host = headers().get(HttpHeaders.HOST);
        if (host == null || "".equals(host.trim())) {
            SocketAddress socketAddress = httpServerRequest.localAddress();
            host = socketAddress != null ? socketAddress.host() : null;
        } else if (host.startsWith("[") && host.indexOf(']') != -1) {
            host = host.substring(1, host.indexOf(']'));
        } else if (host.indexOf(':') != -1) {
            host = host.substring(0, host.indexOf(':'));
        }
        return host;
    }

    /**
     * Reads the port from the Host header. For a bracketed IPv6 host the ':' is searched only
     * after ']', so colons inside the address are skipped. myhost:8443 gives 8443, while no port
     * or a port that does not parse, such as myhost:abc, falls to the scheme default. Unlike
     * getServerName, a blank Host still counts as present here.
     */
    @Override
    public int getServerPort() {
        String host = headers().get(HttpHeaders.HOST);
        if (host != null) {
            int colonIndex;
            if (host.startsWith("[")) {
                colonIndex = host.indexOf(':', host.indexOf(']'));
            } else {
                colonIndex = host.indexOf(':');
            }
            if (colonIndex != -1) {
                try {
                    return Integer.parseInt(host.substring(colonIndex + 1));
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
            // 使用协议的默认端口
            if (getScheme().equals("https")) {
                return 443;
            } else if (getScheme().equals("http")) {
                return 80;
            }
        }
        // Reached when there is no Host header, or when the scheme is neither https nor http; -1
        // means no local address is known.
        SocketAddress socketAddress = httpServerRequest.localAddress();
        return socketAddress != null ? socketAddress.port() : -1;
    }

    @Override
    public HttpVersion version() {
        return httpServerRequest.version();
    }

    @Override
    public HttpMethod method() {
        return httpServerRequest.method();
    }

    @Override
    public HttpHeaderMap headers() {
        return httpHeaderMap;
    }

    @Override
    public boolean isSSL() {
        return httpServerRequest.isSSL();
    }

    @Override
    public String uri() {
        return httpServerRequest.uri();
    }

    @Override
    public String absoluteURI() {
        return httpServerRequest.absoluteURI();
    }

    @Override
    public String path() {
        return httpServerRequest.path();
    }

    @Override
    public String query() {
        return httpServerRequest.query();
    }

    @Override
    public String host() {
        return httpServerRequest.host();
    }

    @Override
    public long bytesRead() {
        return httpServerRequest.bytesRead();
    }

    @Override
    public SocketAddress remoteAddress() {
        return httpServerRequest.remoteAddress();
    }

    @Override
    public SocketAddress localAddress() {
        return httpServerRequest.localAddress();
    }

    @Override
    public SSLSession sslSession() {
        return httpServerRequest.sslSession();
    }

    @Override
    public X509Certificate[] peerCertificateChain() throws SSLPeerUnverifiedException {
        return httpServerRequest.peerCertificateChain();
    }

    @Override
    public boolean isEnded() {
        return httpServerRequest.isEnded();
    }

    @Override
    public Cookie getCookie(String name) {
        return httpServerRequest.getCookie(name);
    }

    @Override
    public int cookieCount() {
        return httpServerRequest.cookieCount();
    }

    @Override
    public Map<String, Cookie> cookieMap() {
        // Keys are cookie names and the map is built anew on each call; Collectors.toMap throws
        // IllegalStateException if two cookies share a name.
        return httpServerRequest.cookies().stream()
                .collect(Collectors.toMap(Cookie::getName, cookie -> cookie));
    }

    /**
     * Body accessors read the body held by the Vert.x routing context, not the raw request stream.
     */
    @Override
    public String getBodyAsString() {
        return routingContext.body().asString();
    }

    @Override
    public String getBodyAsString(String encoding) {
        return routingContext.body().asString(encoding);
    }

    @Override
    public JsonObject getBodyAsJson() {
        return routingContext.body().asJsonObject();
    }

    @Override
    public JsonArray getBodyAsJsonArray() {
        return routingContext.body().asJsonArray();
    }

    @Override
    public Buffer getBody() {
        return routingContext.body().buffer();
    }

    @Override
    public MultipartFileUpload fileUploads() {
        // A new MultipartFileUploadImpl wrapping the Vert.x routing context is created on every
        // call.
        return new MultipartFileUploadImpl(routingContext);
    }

    @Override
    public Session session() {
        return routingContext.session();
    }

    @Override
    public boolean isSessionAccessed() {
        return routingContext.isSessionAccessed();
    }

    @Override
    public ParsedHeaderValues parsedHeaders() {
        return routingContext.parsedHeaders();
    }

    @Override
    public Map<String, String> pathParams() {
        return routingContext.pathParams();
    }

    @Override
    public String pathParam(String name) {
        return routingContext.pathParam(name);
    }

    @Override
    public MultiMap queryParams() {
        return routingContext.queryParams();
    }

    /**
     * All values of the named query parameter in order, while queryParam returns only the first
     * value, or null when the parameter is absent.
     */
    @Override
    public List<String> queryParams(String name) {
        return queryParams().getAll(name);
    }

    @Override
    @Nullable
    public String queryParam(String name) {
        return queryParams().get(name);
    }

    /**
     * Form attributes come from the Vert.x server request itself, unlike query and path
     * parameters, which come from the routing context.
     */
    @Override
    public MultiMap formAttributes() {
        return httpServerRequest.formAttributes();
    }

    @Override
    public List<String> formAttributes(String attributeName) {
        return formAttributes().getAll(attributeName);
    }

    @Override
    public String formAttribute(String attributeName) {
        return formAttributes().get(attributeName);
    }

    /**
     * Returns the same Vert.x request object that the other accessors delegate to.
     */
    @Override
    public HttpServerRequest getSource() {
        return httpServerRequest;
    }

}
