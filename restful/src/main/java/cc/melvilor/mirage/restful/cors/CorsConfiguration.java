/*
 * Holds cross-origin rules and answers the three checks a CORS handler needs: origin, method and
 * request headers. Each check returns the value to put in the matching response header, or null to
 * reject the request. Lists start empty; an empty origin or header list allows nothing, while an
 * empty method list defaults to GET and HEAD. Setters copy their input, so later changes to the
 * caller's list have no effect, though getExposedHeaders returns the live list. Credentials and
 * max age stay null until set, meaning no setting.
 */
package cc.melvilor.mirage.restful.cors;

import io.vertx.core.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 跨域配置：允许的来源、方法与请求头（{@code *} 表示全部）、公开的响应头、是否允许凭据与预检结果的缓存时间
 */
public class CorsConfiguration {

    /**
     * 表示全部
     */
    public static final String ALL = "*";

    /**
     * Entries are compared case-insensitively against the Origin header; "*" allows any origin.
     */
    private List<String> allowedOrigins = new ArrayList<>();

    private List<String> allowedMethods = new ArrayList<>();

    private List<String> allowedHeaders = new ArrayList<>();

    private List<String> exposedHeaders = new ArrayList<>();

    /**
     * Null means unset; only Boolean.TRUE affects origin handling.
     */
    @Nullable
    private Boolean allowCredentials;

    @Nullable
    private Long maxAge;

    /**
     * 检查来源，允许时返回响应中 Access-Control-Allow-Origin 的值，否则为 null；
     * 允许全部来源且允许凭据时返回请求的来源
     */
    @Nullable
    public String checkOrigin(@Nullable String requestOrigin) {
        // A missing or blank Origin is rejected, so non-CORS requests get no allow-origin value
        // from here.
        if (Objects.isNull(requestOrigin) || requestOrigin.isBlank()) {
            return null;
        }
        if (allowedOrigins.contains(ALL)) {
            return Boolean.TRUE.equals(allowCredentials) ? requestOrigin : ALL;
        }
        for (String allowedOrigin : allowedOrigins) {
            if (allowedOrigin.equalsIgnoreCase(requestOrigin)) {
                return requestOrigin;
            }
        }
        return null;
    }

    /**
     * 检查方法，允许时返回允许的方法列表（预检响应使用），否则为 null；没有配置时允许 GET 与 HEAD
     */
    @Nullable
    public List<HttpMethod> checkHttpMethod(@Nullable HttpMethod requestMethod) {
        if (Objects.isNull(requestMethod)) {
            return null;
        }
        // An empty list means the defaults GET and HEAD, not "allow nothing".
        List<String> methods = allowedMethods.isEmpty() ? List.of("GET", "HEAD") : allowedMethods;
        if (methods.contains(ALL)) {
            // With "*", only the requested method is returned, e.g. PUT yields [PUT].
            return List.of(requestMethod);
        }
        List<HttpMethod> resolved = new ArrayList<>();
        for (String method : methods) {
            // Upper-casing lets configured "get" match the GET constant.
            resolved.add(HttpMethod.valueOf(method.toUpperCase(Locale.ROOT)));
        }
        // Returns all configured methods for the preflight response, e.g. [GET, POST] for a POST
        // request, or null if the request method is not among them.
        return resolved.contains(requestMethod) ? resolved : null;
    }

    /**
     * 检查请求头（可以是逗号分隔的值），全部允许时返回允许的请求头，否则为 null
     */
    @Nullable
    public List<String> checkHeaders(@Nullable List<String> requestHeaders) {
        // Splits every header value on commas and trims, e.g. "X-A, X-B" becomes [X-A, X-B]; blank
        // tokens are skipped.
        List<String> headers = new ArrayList<>();
        if (Objects.nonNull(requestHeaders)) {
            for (String value : requestHeaders) {
                for (String header : value.split(",")) {
                    if (!header.isBlank()) headers.add(header.trim());
                }
            }
        }
        // No requested headers means nothing to check, so an empty list is returned rather than
        // null.
        if (headers.isEmpty()) {
            return headers;
        }
        // An empty allow list rejects any non-empty header request.
        if (allowedHeaders.isEmpty()) {
            return null;
        }
        if (allowedHeaders.contains(ALL)) {
            return headers;
        }
        // A single header missing from the allow list (case-insensitive) rejects the whole set.
        for (String header : headers) {
            if (allowedHeaders.stream().noneMatch(header::equalsIgnoreCase)) {
                return null;
            }
        }
        return headers;
    }

    public void setAllowedOrigins(List<String> allowedOrigins) {
        this.allowedOrigins = new ArrayList<>(allowedOrigins);
    }

    public void setAllowedMethods(List<String> allowedMethods) {
        this.allowedMethods = new ArrayList<>(allowedMethods);
    }

    public void setAllowedHeaders(List<String> allowedHeaders) {
        this.allowedHeaders = new ArrayList<>(allowedHeaders);
    }

    public List<String> getExposedHeaders() {
        return exposedHeaders;
    }

    public void setExposedHeaders(List<String> exposedHeaders) {
        this.exposedHeaders = new ArrayList<>(exposedHeaders);
    }

    @Nullable
    public Boolean getAllowCredentials() {
        return allowCredentials;
    }

    public void setAllowCredentials(@Nullable Boolean allowCredentials) {
        this.allowCredentials = allowCredentials;
    }

    @Nullable
    public Long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(@Nullable Long maxAge) {
        this.maxAge = maxAge;
    }

}
