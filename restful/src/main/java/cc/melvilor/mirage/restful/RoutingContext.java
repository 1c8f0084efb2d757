package cc.melvilor.mirage.restful;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Mirage Routing Context
 * <p>
 * Instances of this class are created per request and passed to handlers.<p>
 * It allows you to maintain arbitrary data that lives for the lifetime of the context. Contexts are propagated between handlers so any data that you put in the context
 * will be available in other handlers.<p>
 * The context also provides access to the {@link HttpRequest} and {@link HttpResponse} as well as lots of other useful stuff.<p> *
 */
public interface RoutingContext {

    /**
     * 接受请求时的时间戳
     */
    String RECEIVE_REQUEST_TIME = "_receiveRequestTime";

    /**
     * 内部系统使用的键
     */
    Set<String> INTERNAL_SYSTEM_KEY = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(RECEIVE_REQUEST_TIME))
    );

    Vertx vertx();

    /**
     * @return 获取 http 请求
     */
    HttpRequest request();

    /**
     * 设置 http 请求
     */
    HttpRequest request(HttpRequest request);

    /**
     * @return 获取 http 响应
     */
    HttpResponse response();

    /**
     * 设置 http 响应
     */
    HttpResponse response(HttpResponse response);

    /**
     * 全局流程传递属性内容
     */
    RoutingContext put(String key, Object obj);

    /**
     * 获得全局流程传递属性内容
     */
    @Nullable
    <T> T get(String key);

    /**
     * 获的全局流程中所传递的属性内容
     */
    <T> T get(String key, Supplier<T> supplier);

    /**
     * Remove some data from the context. Can also remove data put by other handlers.
     *
     * @param key the key to remove
     * @return the removed value
     */
    <T> T remove(String key);

    /**
     * All attributes shared across handlers. Keys listed in INTERNAL_SYSTEM_KEY, such as the
     * receive timestamp, are reserved for internal use.
     */
    Map<String, Object> data();

    /**
     * 正常路径,不带 query 部分,已解码并按规范化处理
     */
    String normalizedPath();

    /**
     * Keeps the current request's method, so a POST stays a POST at the new path. Context data is
     * not reset, and path pattern matching is not redone.
     */
    default void reroute(String path) {
        reroute(request().method(), path);
    }

    /**
     * 将请求重定向到另一个路线
     * <p>
     * 它从路由开始执行循环，但不会重置上下文，因此它将保留以前处理程序所做的所有更改，例如，从身体重新分析数据或任何解码的查询参数。
     * <p>
     * 它不会</b>重新解析传入 http 请求的<i>路径</i>，因此模式匹配应该由用户根据<i>状态</i>手动重新初始化。
     *
     * @param method 要处理的新 http 方法
     * @param path   要处理的新路径
     */
    void reroute(HttpMethod method, String path);

    /**
     * 使路由引擎沿着路由引擎继续
     */
    void next();

    /**
     * 添加返回结果后的处理程序
     *
     * @return 处理程序 ID
     */
    int addEndHandler(Handler<AsyncResult<Void>> handler);

    /**
     * Takes the ID returned by addEndHandler. The boolean reports whether a handler with that ID
     * was removed.
     */
    boolean removeEndHandler(int handlerID);

}
