/*
 * Wraps a Vert.x MultiMap of headers and adds typed access to Content-Type, Content-Length,
 * Accept, Origin, Connection and the CORS request and response headers. Every plain MultiMap
 * operation is forwarded to the wrapped map, and the typed setters write through the same set and
 * remove calls. Changes made here are therefore seen by anyone else holding the wrapped map.
 * Setters taking a nullable value remove the header when given null instead of storing an empty
 * value.
 */
package cc.melvilor.mirage.restful.http;

import cc.melvilor.mirage.utils.HttpMethodUtils;
import cc.melvilor.mirage.utils.charSequence.StrUtil;
import cc.melvilor.mirage.utils.collection.CollUtil;
import cc.melvilor.mirage.restful.exception.HttpMediaTypeNotAcceptableException;
import cc.melvilor.mirage.restful.exception.InvalidMediaTypeException;

import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * 它遵循相应方法的 RFC 规则的规定HTTP Basis规范的继承
 */
public class HttpHeaderMap implements MultiMap {

    /**
     * 默认 Header 集合
     */
    private final MultiMap headerMap;

    /**
     * 只包含媒体类型 {@code *}{@literal /}{@literal *} 的只读列表。
     */
    public static final List<MediaType> MEDIA_TYPE_ALL_LIST = Collections.singletonList(MediaType.ALL);

    /**
     * The map is kept as given, not copied, so this wrapper and its creator share the same
     * headers.
     */
    public HttpHeaderMap(MultiMap headerMap) {
        this.headerMap = headerMap;
    }

    /**
     * 返回 {@linkplain HttpHeaders#CONTENT_TYPE}  header.
     */
    @Nullable
    public MediaType getContentType() {
        final String value = this.get(HttpHeaders.CONTENT_TYPE);
        // Both a missing and an empty header yield null; any other value goes to
        // MediaType.parseMediaType.
        return (StrUtil.isNotEmpty(value) ? MediaType.parseMediaType(value) : null);
    }

    /**
     * 将 {@linkplain HttpHeaders#CONTENT_TYPE Content-Type} 设置为给定的 media type。
     *
     * @param mediaType 媒体类型
     */
    public void setContentType(@Nullable MediaType mediaType) {
        if (mediaType != null) {
            if (mediaType.isWildcardType()) {
                throw new IllegalArgumentException("内容类型不能包含通配符类型 '*'");
            }
            if (mediaType.isWildcardSubtype()) {
                throw new IllegalArgumentException("内容类型不能包含通配符子类型 '*'");
            }
            set(HttpHeaders.CONTENT_TYPE, mediaType.toString());
        } else {
            // Null clears the header rather than writing a blank Content-Type.
            this.remove(HttpHeaders.CONTENT_TYPE);
        }
    }

    /**
     * 返回 {@linkplain HttpHeaders#CONTENT_LENGTH Content-Length} 头。
     */
    public long getContentLength() {
        String value = this.get(HttpHeaders.CONTENT_LENGTH);
        // A missing header gives -1. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        return (value != null ? Long.parseLong(value) : -1);
    }

    /**
     * 将 {@linkplain HttpHeaders#CONTENT_LENGTH Content-Length} 设置为给定的长度。
     *
     * @param contentLength 内容长度
     */
    public void setContentLength(long contentLength) {
        set(HttpHeaders.CONTENT_LENGTH, Long.toString(contentLength));
    }

    /**
     * 返回 {@linkplain HttpHeaders#ACCEPT 接受}头部所指示的可接受媒体类型。
     * <p>返回的类型将按特异性和品质“q”属性的降序排序。
     */
    public List<MediaType> getAcceptableMediaTypes() throws HttpMediaTypeNotAcceptableException {
        // Every Accept line is collected, so repeated Accept headers are parsed together as one
        // list.
        List<String> headerValues = this.getAll(HttpHeaders.ACCEPT);
        try {
            if (headerValues != null && !headerValues.isEmpty()) {
                List<MediaType> mediaTypes = MediaType.parseMediaTypes(headerValues);
                // Sorted in place before the empty check, so the caller receives the sorted list
                // itself.
                MediaType.sortBySpecificityAndQuality(mediaTypes);
                return CollUtil.isNotEmpty(mediaTypes) ? mediaTypes : MEDIA_TYPE_ALL_LIST;
            } else {
                return MEDIA_TYPE_ALL_LIST;
            }
        } catch (InvalidMediaTypeException ex) {
            // The parse failure is rethrown as a not-acceptable error whose message includes the
            // raw header values.
            throw new HttpMediaTypeNotAcceptableException("不能解析'Accept'头" + headerValues + ": " + ex.getMessage());
        }
    }


    /**
     * 设置此标头的Origin
     *
     * @param origin 请求的源值
     */
    public void setOrigin(@Nullable String origin) {
        // Passing null removes Origin.
        setOrRemove(HttpHeaders.ORIGIN, origin);
    }

    /**
     * 返回此标头集中的源
     * <p>该方法通常用于CORS预检请求。
     */
    @Nullable
    public String getOrigin() {
        return get(HttpHeaders.ORIGIN);
    }


    /**
     * 返回实际 HTTP 方法的 {@linkplain HttpHeaders#ACCESS_CONTROL_REQUEST_METHOD 请求方法}头。
     *
     * @return 请求方法
     */
    @Nullable
    public HttpMethod getAccessControlRequestMethod() {
        // The raw header text, null when absent, is turned into an HttpMethod by
        // HttpMethodUtils.resolve; callers must allow for a null result.
        return HttpMethodUtils.resolve(get(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD));
    }

    /**
     * 返回 {@linkplain HttpHeaders#ACCESS_CONTROL_REQUEST_HEADERS 请求头} 报头。
     *
     * @return 请求头
     */
    public List<String> getAccessControlRequestHeaders() {
        // Returns each header line as stored; comma-separated names within one line are not split
        // apart.
        return getAll(HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS);
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_ALLOW_ORIGIN 允许的源} 头
     *
     * @param allowedOrigin 允许的源值
     */
    public void setAccessControlAllowOrigin(@Nullable String allowedOrigin) {
        // Passing null removes the header instead of setting it.
        setOrRemove(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, allowedOrigin);
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_ALLOW_METHODS 允许的方法} 标头。
     *
     * @param allowedMethods 允许 HTTP 方法
     */
    public void setAccessControlAllowMethods(List<HttpMethod> allowedMethods) {
        set(HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS, allowedMethods.stream().map(HttpMethod::name).collect(Collectors.joining(",")));
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_ALLOW_HEADERS 允许的头} 标头。
     *
     * @param allowedHeaders 允许的标头
     */
    public void setAccessControlAllowHeaders(List<String> allowedHeaders) {
        set(HttpHeaders.ACCESS_CONTROL_ALLOW_HEADERS, String.join(",", allowedHeaders));
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_EXPOSE_HEADERS 公开头} 标头。
     *
     * @param exposedHeaders 公开的标头
     */
    public void setAccessControlExposeHeaders(List<String> exposedHeaders) {
        set(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, String.join(",", exposedHeaders));
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_ALLOW_CREDENTIALS 允许凭据} 标头。
     *
     * @param allowCredentials 是否允许凭据。
     */
    public void setAccessControlAllowCredentials(boolean allowCredentials) {
        set(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS, Boolean.toString(allowCredentials));
    }

    /**
     * 设置 {@linkplain HttpHeaders#ACCESS_CONTROL_MAX_AGE  最大年龄} 标头。
     *
     * @param maxAge 标头的最大年龄（以秒为单位）。
     */
    public void setAccessControlMaxAge(long maxAge) {
        set(HttpHeaders.ACCESS_CONTROL_MAX_AGE, Long.toString(maxAge));
    }

    /**
     * 检查 {@linkplain HttpHeaders#CONNECTION connection} header 是否为 {@code keep-alive}（不区分大小写）。
     */
    public boolean isKeepAlive() {
        // A missing Connection header compares against null and so gives false.
        return HttpHeaders.KEEP_ALIVE.toString().equalsIgnoreCase(this.get(HttpHeaders.CONNECTION));
    }

    /**
     * Builds a new set from the entries, so a name that appears several times is listed once. The
     * result is read-only and does not follow later changes to the headers.
     */
    public Set<String> keySet() {
        Set<String> res = new HashSet<>();
        iterator().forEachRemaining(entry -> res.add(entry.getKey()));
        return Collections.unmodifiableSet(res);
    }

    /**
     * Shared by the nullable setters: for example, setOrigin(null) deletes Origin, while
     * setOrigin("x") replaces every existing Origin value with "x".
     */
    private void setOrRemove(CharSequence headerName, @Nullable CharSequence headerValue) {
        if (headerValue != null) {
            set(headerName, headerValue);
        } else {
            remove(headerName);
        }
    }

    // 默认方法

    @Override
    public String get(final CharSequence name) {
        return headerMap.get(name);
    }

    @Override
    public String get(final String name) {
        return headerMap.get(name);
    }

    @Override
    public List<String> getAll(final String name) {
        return headerMap.getAll(name);
    }

    @Override
    public List<String> getAll(final CharSequence name) {
        return headerMap.getAll(name);
    }

    @Override
    public boolean contains(final String name) {
        return headerMap.contains(name);
    }

    @Override
    public boolean contains(final CharSequence name) {
        return headerMap.contains(name);
    }

    @Override
    public boolean isEmpty() {
        return headerMap.isEmpty();
    }

    @Override
    public Set<String> names() {
        return headerMap.names();
    }

    /**
     * Like every add, set, remove and clear here, this returns the wrapped map, not this wrapper,
     * so chained calls go on against the underlying MultiMap.
     */
    @Override
    public MultiMap add(final String name, final String value) {
        return headerMap.add(name, value);
    }

    @Override
    public MultiMap add(final CharSequence name, final CharSequence value) {
        return headerMap.add(name, value);
    }

    @Override
    public MultiMap add(final String name, final Iterable<String> values) {
        return headerMap.add(name, values);
    }

    @Override
    public MultiMap add(final CharSequence name, final Iterable<CharSequence> values) {
        return headerMap.add(name, values);
    }

    @Override
    public MultiMap addAll(final MultiMap map) {
        return headerMap.addAll(map);
    }

    @Override
    public MultiMap addAll(final Map<String, String> headers) {
        return headerMap.addAll(headers);
    }

    @Override
    public MultiMap set(final String name, final String value) {
        return headerMap.set(name, value);
    }

    @Override
    public MultiMap set(final CharSequence name, final CharSequence value) {
        return headerMap.set(name, value);
    }

    @Override
    public MultiMap set(final String name, final Iterable<String> values) {
        return headerMap.set(name, values);
    }

    @Override
    public MultiMap set(final CharSequence name, final Iterable<CharSequence> values) {
        return headerMap.set(name, values);
    }

    @Override
    public MultiMap setAll(final MultiMap map) {
        return headerMap.setAll(map);
    }

    @Override
    public MultiMap setAll(final Map<String, String> headers) {
        return headerMap.setAll(headers);
    }

    @Override
    public MultiMap remove(final String name) {
        return headerMap.remove(name);
    }

    @Override
    public MultiMap remove(final CharSequence name) {
        return headerMap.remove(name);
    }

    @Override
    public MultiMap clear() {
        return headerMap.clear();
    }

    @Override
    public int size() {
        return headerMap.size();
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return headerMap.iterator();
    }

    @Override
    public String toString() {
        // Wraps the wrapped map's own text in braces, with a newline after the opening brace.
        return "{\n" + headerMap + "}";
    }

}
