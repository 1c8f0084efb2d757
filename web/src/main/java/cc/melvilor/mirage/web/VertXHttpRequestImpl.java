/*
 * Adapts a Vert.x Web RoutingContext to HttpRequest. Request-line, address, cookie and form data
 * come from the underlying HttpServerRequest. Body, session, parsed header, path and query
 * parameter data come from the Vert.x context. context() and response() hand back the second
 * RoutingContext given to the constructor.
 */
package cc.melvilor.mirage.web;

import cc.melvilor.mirage.web.http.HttpHeaderMap;
import cc.melvilor.mirage.web.http.MultipartFileUpload;
import cc.melvilor.mirage.web.http.MultipartFileUploadImpl;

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

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

/**
 * Vertx http Request 实现类
 */
public class VertXHttpRequestImpl implements HttpRequest {

    /**
     * vertx web routing context
     */
    private final io.vertx.ext.web.RoutingContext routingContext;

    private final HttpServerRequest httpServerRequest;
    /**
     * Built once in the constructor, so every headers() call returns the same wrapper over the
     * request's header MultiMap.
     */
    private final HttpHeaderMap httpHeaderMap;

    /**
     * 原生的 routing context
     */
    private final RoutingContext nativeRoutingContext;

    /**
     * routingContext must not be null, because request() is called on it here.
     * nativeRoutingContext is only stored; response() reads from it later.
     */
    public VertXHttpRequestImpl(io.vertx.ext.web.RoutingContext routingContext,
                                RoutingContext nativeRoutingContext) {
        this.nativeRoutingContext = nativeRoutingContext;
        this.routingContext = routingContext;
        this.httpServerRequest = routingContext.request();
        this.httpHeaderMap = new HttpHeaderMap(httpServerRequest.headers());
    }

    @Override
    public RoutingContext context() {
        return nativeRoutingContext;
    }

    @Override
    public HttpResponse response() {
        // The response is not held here but read from the other context on each call, so a
        // response set later through that context is the one returned.
        return nativeRoutingContext.response();
    }

    @Override
    public String getScheme() {
        return httpServerRequest.scheme();
    }

    /**
     * Takes the Host header and strips any port. "example.com:8080" gives "example.com" and
     * "[::1]:8080" gives "::1". A missing or blank header falls back to the local socket address's
     * host, or null if there is none.
     */
    @Override
    public String getServerName() {
        String host = headers().get(HttpHeaders.HOST);
        if (host == null || "".equals(host.trim())) {
            SocketAddress socketAddress = httpServerRequest.localAddress();
            host = socketAddress != null ? socketAddress.host() : null;
        } else if (host.startsWith("[") && host.indexOf(']') != -1) {// IPv6情况
            host = host.substring(1, host.indexOf(']'));
        } else if (host.indexOf(':') != -1) {
            host = host.substring(0, host.indexOf(':'));
        }
        return host;
    }

    /**
     * Resolves the port in three steps. First it uses a numeric port after the host in the Host
     * header. If a Host header is present, it then tries the scheme default. Last it uses the
     * local socket port, or -1 when there is no local address.
     */
    @Override
    public int getServerPort() {
        String host = headers().get(HttpHeaders.HOST);
        if (host != null) {
            int colonIndex;
            if (host.startsWith("[")) {// IPv6情况
                // For IPv6 the colon is searched from the closing bracket onward, so "[::1]:8443"
                // yields 8443 and not a colon inside the address.
                colonIndex = host.indexOf(':', host.indexOf(']'));
            } else {
                colonIndex = host.indexOf(':');
            }
            if (colonIndex != -1) {
                try {
                    // An empty or non-numeric port, as in "host:" or "host:abc", is ignored and
                    // the scheme default is tried instead.
                    return Integer.parseInt(host.substring(colonIndex + 1));
                } catch (NumberFormatException ignore) {
                    // ignore
                }
            }
            // 默认使用方案进行界定
            if (getScheme().equals("https")) {
                return 443;
            } else if (getScheme().equals("http")) {
                return 80;
            }
        }
        // 还是未成功找到,那么则使用 Local-Address
        SocketAddress socketAddress = httpServerRequest.localAddress();
        // Reached when there is no Host header, or when it has no usable port and the scheme is
        // neither http nor https.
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
        return httpServerRequest.cookieMap();
    }

    @Override
    public String getBodyAsString() {
        return routingContext.getBodyAsString();
    }

    @Override
    public String getBodyAsString(String encoding) {
        return routingContext.getBodyAsString(encoding);
    }

    @Override
    public JsonObject getBodyAsJson() {
        return routingContext.getBodyAsJson();
    }

    @Override
    public JsonArray getBodyAsJsonArray() {
        return routingContext.getBodyAsJsonArray();
    }

    @Override
    public Buffer getBody() {
        return routingContext.getBody();
    }

    @Override
    public MultipartFileUpload fileUploads() {
        // A new MultipartFileUploadImpl is created on every call, each over the same Vert.x
        // context.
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

    @Override
    public List<String> queryParams(String name) {
        // Returns every value for the name from the Vert.x context's query parameters; queryParam
        // below returns only the first, or null when absent.
        return queryParams().getAll(name);
    }

    @Nullable
    @Override
    public String queryParam(String name) {
        return queryParams().get(name);
    }

    @Override
    public MultiMap formAttributes() {
        // Form attributes come from the server request, unlike query parameters, which come from
        // the Vert.x context.
        return httpServerRequest.formAttributes();
    }

    @Override
    public List<String> formAttributes(String attributeName) {
        // Returns every value of a repeated field; formAttribute below returns only the first, or
        // null when absent.
        return formAttributes().getAll(attributeName);
    }

    @Override
    public String formAttribute(String attributeName) {
        return formAttributes().get(attributeName);
    }
}
