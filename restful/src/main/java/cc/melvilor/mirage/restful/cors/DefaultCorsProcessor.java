/*
 * Applies CORS rules to one request and reports through a future whether handling should continue
 * (true) or stop (false). The returned future is never failed. Vary entries are added first for
 * every request. Non-CORS requests and responses that already carry Access-Control-Allow-Origin
 * pass without further checks. With no configuration, preflights are rejected and actual requests
 * pass. Otherwise handleInternal checks origin, then method, then headers. The first failure
 * rejects with 403 and ends the response; when all checks pass, the allowed values are copied into
 * response headers.
 */
package cc.melvilor.mirage.restful.cors;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.http.HttpHeaderMap;
import cc.melvilor.mirage.restful.util.CorsUtils;
import cc.melvilor.mirage.utils.LogFormatUtils;
import cc.melvilor.mirage.utils.collection.CollUtil;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.util.AsciiString;
import io.vertx.core.Future;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认CORS处理逻辑
 *
 */
public class DefaultCorsProcessor implements CorsProcessor {

    private final static Logger log = LoggerFactory.getLogger(DefaultCorsProcessor.class);

    /**
     * Cached AsciiString used as the header name for every Vary lookup and addition.
     */
    public static final AsciiString VARY = AsciiString.cached("Vary");

    @Override
    public Future<Boolean> processRequest(@Nullable CorsConfiguration corsConfiguration,
                                          HttpRequest request,
                                          HttpResponse response) {
        HttpHeaderMap headers = response.headers();
        // The list is read once before any addition and compared by whole entry, so each name is
        // added only if no existing Vary value equals it exactly.
        List<String> varyHeaders = headers.getAll(VARY);
        // These additions run before any early return, so even non-CORS and rejected requests
        // receive the three Vary entries.
        if (!varyHeaders.contains(HttpHeaders.ORIGIN.toString())) {
            headers.add(VARY, HttpHeaders.ORIGIN);
        }
        if (!varyHeaders.contains(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD.toString())) {
            headers.add(VARY, HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD);
        }
        if (!varyHeaders.contains(HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS.toString())) {
            headers.add(VARY, HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS);
        }

        // 不是 CORS 请求
        if (!CorsUtils.isCorsRequest(request)) {
            return Future.succeededFuture(true);
        }

        // 如果已经添加了 Access-Control-Allow-Origin 请求头
        if (headers.get(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN) != null) {
            // An existing Access-Control-Allow-Origin is treated as a sign that CORS was already
            // applied, so no checks run and nothing more is written.
            LogFormatUtils.traceDebug(
                    log,
                    traceOn -> "跳过，响应头已经包含 \"Access-Control-Allow-Origin\""
            );
            return Future.succeededFuture(true);
        }

        boolean preFlightRequest = CorsUtils.isPreFlightRequest(request);
        // Without configuration a preflight gets 403 and false, while an actual cross-origin
        // request continues with no Allow headers added.
        if (corsConfiguration == null) {
            // 没有跨域配置时拒绝预检请求
            if (preFlightRequest) {
                rejectRequest(response);
                return Future.succeededFuture(false);
            } else {
                return Future.succeededFuture(true);
            }
        } else {
            return handleInternal(request, response, corsConfiguration, preFlightRequest);
        }
    }

    /**
     * 处理预检请求或者实际请求
     *
     * @param request             请求
     * @param response            响应
     * @param config              跨域配置
     * @param preFlightRequest    是否是 OPTION 检测请求
     * @return 如果请求被拒绝且不需要进一步处理，则返回 {@code false}；如果请求被接受且需要后续请求处理，则返回 {@code true}。
     */
    protected Future<Boolean> handleInternal(HttpRequest request,
                                             HttpResponse response,
                                             CorsConfiguration config,
                                             boolean preFlightRequest) {

        HttpHeaderMap requestHeaderMap = request.headers();
        HttpHeaderMap responseHeaderMap = response.headers();

        // 来源验证
        String requestOrigin = requestHeaderMap.getOrigin();
        // The configuration returns the origin value to echo back, or null to reject, and that
        // value is written later as Access-Control-Allow-Origin.
        String allowOrigin = checkOrigin(config, requestOrigin);
        if (allowOrigin == null) {
            LogFormatUtils.traceDebug(
                    log,
                    traceOn -> "拒绝: 来源 '" + requestOrigin + "' 不允许"
            );
            rejectRequest(response);
            return Future.succeededFuture(false);
        }

        // HTTP方法验证
        HttpMethod requestMethod = getMethodToUse(request, preFlightRequest);
        // For a preflight the checked method is the one named in Access-Control-Request-Method,
        // not OPTIONS. A null list rejects preflights and actual requests alike.
        List<HttpMethod> allowMethods = checkMethods(config, requestMethod);
        if (allowMethods == null) {
            LogFormatUtils.traceDebug(
                    log,
                    traceOn -> "拒绝: HTTP方法 '" + requestMethod + "' 不允许"
            );
            rejectRequest(response);
            return Future.succeededFuture(false);
        }

        // 请求头验证
        List<String> requestHeaders = getHeadersToUse(request, preFlightRequest);
        // Actual requests have every request header name checked, but a null result only rejects a
        // preflight, so actual requests proceed regardless.
        List<String> allowHeaders = checkHeaders(config, requestHeaders);
        if (preFlightRequest && allowHeaders == null) {
            LogFormatUtils.traceDebug(
                    log,
                    traceOn -> "拒绝: 请求头 [" +
                            LogFormatUtils.formatValue(requestHeaders, !traceOn) + "] 不允许"
            );
            rejectRequest(response);
            return Future.succeededFuture(false);
        }

        // 添加验证结果到响应头
        responseHeaderMap.setAccessControlAllowOrigin(allowOrigin);

        // Allow-Methods is sent only on preflight responses.
        if (preFlightRequest) {
            responseHeaderMap.setAccessControlAllowMethods(allowMethods);
        }

        // When this runs for a preflight, allowHeaders is non-null because null returned earlier.
        // An empty list writes no Allow-Headers entry.
        if (preFlightRequest && !allowHeaders.isEmpty()) {
            responseHeaderMap.setAccessControlAllowHeaders(allowHeaders);
        }

        // Exposed headers are written on both preflight and actual responses whenever the
        // configuration lists any.
        if (CollUtil.isNotEmpty(config.getExposedHeaders())) {
            responseHeaderMap.setAccessControlExposeHeaders(config.getExposedHeaders());
        }

        // A null allowCredentials counts as false, so the header is only set for an explicit true.
        if (Boolean.TRUE.equals(config.getAllowCredentials())) {
            responseHeaderMap.setAccessControlAllowCredentials(true);
        }

        // Max age is sent only on preflights, and only when configured.
        if (preFlightRequest && config.getMaxAge() != null) {
            responseHeaderMap.setAccessControlMaxAge(config.getMaxAge());
        }

        return Future.succeededFuture(true);
    }

    /**
     * 拒绝请求
     *
     * @param response 请求响应
     */
    protected void rejectRequest(HttpResponse response) {
        // The response is ended here, which is why callers get false and must not write to it
        // afterwards.
        response.setStatusCode(HttpResponseStatus.FORBIDDEN.code());
        response.setStatusMessage("Invalid CORS request");
        response.end();
    }

    /**
     * 检查HTTP方法验证
     *
     * @param config        跨域配置
     * @param requestMethod 请求方法
     * @return 允许的方法列表，不允许时返回 {@code null}
     */
    @Nullable
    protected List<HttpMethod> checkMethods(CorsConfiguration config, @Nullable HttpMethod requestMethod) {
        // Delegates to the configuration; subclasses may override to change method matching.
        return config.checkHttpMethod(requestMethod);
    }

    /**
     * 验证来源
     *
     * @param config        跨域配置
     * @param requestOrigin 请求来源地址
     */
    @Nullable
    protected String checkOrigin(CorsConfiguration config, @Nullable String requestOrigin) {
        // Delegates to the configuration; a null origin is passed through as is.
        return config.checkOrigin(requestOrigin);
    }

    /**
     * 获取请求方法
     *
     * @param request        请求
     * @param isPreFlight    是否是 OPTION 检测请求
     * @return 请求方法
     */
    @Nullable
    private HttpMethod getMethodToUse(HttpRequest request, boolean isPreFlight) {
        // For a preflight the method comes from a request header and may be null, as annotated;
        // otherwise the request's own method is used.
        return (isPreFlight ? request.headers().getAccessControlRequestMethod() : request.method());
    }

    /**
     * 获取请求头
     *
     * @param request        请求
     * @param isPreFlight    是否是 OPTION 检测请求
     * @return 请求头
     */
    private List<String> getHeadersToUse(HttpRequest request, boolean isPreFlight) {
        HttpHeaderMap headers = request.headers();
        // For actual requests the header names are copied into a new list, so changes made by the
        // check do not touch the request's headers.
        return (isPreFlight ? headers.getAccessControlRequestHeaders() : new ArrayList<>(headers.keySet()));
    }

    /**
     * 检查请求头验证
     *
     * @param config          跨域配置
     * @param requestHeaders  请求头信息
     * @return 允许的请求头列表，不允许时返回 {@code null}
     */
    @Nullable
    protected List<String> checkHeaders(CorsConfiguration config, List<String> requestHeaders) {
        // Delegates to the configuration; null means the headers are not allowed.
        return config.checkHeaders(requestHeaders);
    }
}
