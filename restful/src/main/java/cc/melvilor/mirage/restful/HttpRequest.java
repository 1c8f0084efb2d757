package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.http.HttpHeaderMap;
import cc.melvilor.mirage.restful.http.MultipartFileUpload;

import io.vertx.core.MultiMap;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.Cookie;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.HttpVersion;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.SocketAddress;
import io.vertx.ext.web.LanguageHeader;
import io.vertx.ext.web.ParsedHeaderValues;
import io.vertx.ext.web.Session;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

/**
 * 封装 vert.x request 的相关方法
 * 用作统一处理 http 与 websocket 请求
 */
public interface HttpRequest {

    /**
     * @return 请求上下文
     */
    RoutingContext context();

    /**
     * @return 请求返回值 http/ws
     */
    HttpResponse response();

    /**
     * @return http 数据协议
     */
    String getScheme();

    /**
     * @return http host 解析出来的 域名或ip
     */
    @Nullable
    String getServerName();

    /**
     * @return http host 解析出来的端口
     */
    int getServerPort();

    /**
     * @return the HTTP version
     */
    HttpVersion version();

    /**
     * @return the HTTP method
     */
    HttpMethod method();

    /**
     * @return the HTTP headers
     */
    HttpHeaderMap headers();

    /**
     * 获取http头信息
     *
     * @param headerName header 名称
     * @return header 值
     */
    @Nullable
    default String getHeader(String headerName) {
        // Returns whatever the header map holds for the name, and null when the header is absent.
        return headers().get(headerName);
    }

    /**
     * @return 判断当前请求是否是 ssl 请求
     */
    boolean isSSL();


    /**
     * @return return the raw request uri
     */
    String uri();

    /**
     * @return return the absolute uri corresponding to the HTTP request
     */
    String absoluteURI();

    /**
     * 获取请求的path
     *
     * @return 请求路径
     */
    @Nullable
    String path();

    /**
     * @return 请求的查询字符串
     */
    @Nullable
    String query();

    /**
     * @return the host name or null
     */
    @Nullable
    String host();

    /**
     * @return the total number of bytes read for the body of the request.
     */
    long bytesRead();

    /**
     * @return 请求的远程地址
     */
    SocketAddress remoteAddress();


    /**
     * @return 请求的本地地址
     */
    SocketAddress localAddress();


    /**
     * SSL session of the connection; meaningful only when isSSL() returns true.
     */
    SSLSession sslSession();

    /**
     * Certificates presented by the peer. Throws SSLPeerUnverifiedException when the peer was not
     * verified.
     */
    X509Certificate[] peerCertificateChain() throws SSLPeerUnverifiedException;

    /**
     * 请求数据否接结束了
     */
    boolean isEnded();


    /**
     * Get a cookie by name
     *
     * @param name the cookie name
     * @return the cookie or null if it doesn't exist
     */
    @Nullable
    Cookie getCookie(String name);


    /**
     * @return the total number of cookies
     */
    int cookieCount();

    /**
     * @return a map of all {@link Cookie} objects that the request contains
     */
    @Deprecated
    Map<String, Cookie> cookieMap();

    /**
     * @return 获取请求 body 的字符串格式
     */
    @Nullable
    String getBodyAsString();


    /**
     * @return 以指定的编码方式获取请求 body 的字符串格式
     */
    @Nullable
    String getBodyAsString(String encoding);

    /**
     * @return 获取请求 body 的 json 格式
     */
    @Nullable
    JsonObject getBodyAsJson();


    /**
     * @return 获取请求 body 的 json array 格式
     */
    @Nullable
    JsonArray getBodyAsJsonArray();

    /**
     * 获取请求Body数据，请不要进行修改
     */
    @Nullable
    Buffer getBody();

    /**
     * @return set of uploaded files when the HTTP request contains a body using multipart encoding.
     */
    MultipartFileUpload fileUploads();

    /**
     * @return 每个用户会话，或者null，如果没有可用的会话处理程序
     */
    @Nullable
    Session session();

    /**
     * @return 当前请求的 session 是否被访问过
     */
    boolean isSessionAccessed();


    /**
     * 获取请求头并解析为对象
     *
     * @return 返回解析后的值
     */
    ParsedHeaderValues parsedHeaders();


    /**
     * 客户端可接受的语言
     */
    default List<LanguageHeader> acceptableLanguages() {
        // Taken from the Accept-Language values in parsedHeaders(), in the order that object gives
        // them.
        return parsedHeaders().acceptLanguage();
    }

    /**
     * 首选的语言
     */
    default LanguageHeader preferredLanguage() {
        List<? extends LanguageHeader> languages = acceptableLanguages();
        // First entry of acceptableLanguages, or null when the client sent no language. Callers
        // must handle the null.
        return languages.size() > 0 ? languages.get(0) : null;
    }


    /**
     * @return 路由期间由路由器填入的请求路径参数
     */
    Map<String, String> pathParams();


    /**
     * 通过给定的名称获取指定的路径参数
     *
     * @param name param 名称
     * @return param 值
     */
    @Nullable
    String pathParam(String name);

    /**
     * @return 此请求中的查询参数
     */
    MultiMap queryParams();


    /**
     * 返回给定名称的查询参数。
     *
     * @param name param 名称
     * @return param 列表
     */
    List<String> queryParams(String name);

    /**
     * 返回给定名称的第一个查询参数。
     *
     * @param name param 名称
     * @return param 值
     */
    @Nullable
    String queryParam(String name);

    /**
     * 从这个请求发送的表单属性映射
     */
    MultiMap formAttributes();


    /**
     * 返回给定属性名称的表单属性。
     *
     * @param name param 名称
     * @return param 值列表
     */
    List<String> formAttributes(String name);

    /**
     * 返回给定属性名称的第一个表单属性。
     *
     * @param name param 名称
     * @return param 值
     */
    @Nullable
    String formAttribute(String name);

    /**
     * 获取底层 HTTP 服务器请求。
     */
    HttpServerRequest getSource();
}
