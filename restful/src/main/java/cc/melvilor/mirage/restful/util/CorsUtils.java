/*
 * Decides whether a request is cross-origin and whether it is a CORS preflight, using only the
 * request's headers, method, scheme, server name and port. isCorsRequest parses the Origin header
 * and compares its scheme, host and port with the request's own. When the Origin has no explicit
 * port, port supplies the scheme's default port.
 */
package cc.melvilor.mirage.restful.util;

import cc.melvilor.mirage.restful.HttpRequest;

import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;

import java.net.URI;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 跨域请求工具
 */
public final class CorsUtils {

    private CorsUtils() {
    }

    /**
     * 是否为跨域请求：带有 Origin 且其协议、主机与端口与请求本身的不同
     */
    public static boolean isCorsRequest(@NotNull HttpRequest request) {
        String origin = request.headers().getOrigin();
        if (Objects.isNull(origin)) {
            return false;
        }
        URI originUri;
        try {
            originUri = URI.create(origin);
        } catch (IllegalArgumentException e) {
            // An Origin that does not parse as a URI is treated as cross-origin, so it can never
            // pass as same-origin.
            return true;
        }
        String scheme = request.getScheme();
        return !(Objects.equals(scheme, originUri.getScheme())
                && Objects.equals(request.getServerName(), originUri.getHost())
                && request.getServerPort() == port(originUri.getScheme(), originUri.getPort()));
    }

    private static int port(String scheme, int port) {
        if (port != -1) {
            return port;
        }
        // Schemes other than http and https keep -1.
        return "https".equals(scheme) ? 443 : "http".equals(scheme) ? 80 : -1;
    }

    /**
     * 是否为预检请求：带有 Origin 与 Access-Control-Request-Method 的 OPTIONS 请求
     */
    public static boolean isPreFlightRequest(@NotNull HttpRequest request) {
        return HttpMethod.OPTIONS.equals(request.method())
                && Objects.nonNull(request.headers().getOrigin())
                && Objects.nonNull(request.getHeader(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD.toString()));
    }

}
