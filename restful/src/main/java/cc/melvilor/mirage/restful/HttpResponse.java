package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.http.HttpHeaderMap;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;

/**
 * 封装 vert.x response 的相关方法
 */
public interface HttpResponse {

    /**
     * @return 请求上下文
     */
    RoutingContext context();

    /**
     * @return 响应状态码
     */
    int getStatusCode();

    /**
     * 设置响应状态码
     */
    HttpResponse setStatusCode(int statusCode);

    /**
     * @return 响应状态消息
     */
    String getStatusMessage();

    /**
     * 设置响应状态消息
     */
    HttpResponse setStatusMessage(String statusMessage);

    /**
     * @return 响应头
     */
    HttpHeaderMap headers();

    /**
     * @return 响应是否已经结束
     */
    boolean ended();

    /**
     * 结束响应
     */
    Future<Void> end();

    /**
     * 写出响应体并结束响应
     */
    Future<Void> end(Buffer chunk);

    /**
     * 写出响应体并结束响应，完成时回调
     */
    void end(Buffer chunk, Handler<AsyncResult<Void>> handler);

}
