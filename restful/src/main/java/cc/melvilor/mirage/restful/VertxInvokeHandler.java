package cc.melvilor.mirage.restful;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import org.jetbrains.annotations.Nullable;

/**
 * 处理 vertx 调用
 *
 */
public interface VertxInvokeHandler {

    /**
     * 可生成的媒体类型在 {@code RoutingContext ctx} 中存储所用的键
     */
    String PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE = ".mirage_web_" + VertxInvokeHandler.class.getName() + "_producibleMediaTypes";

    /**
     * 调用目标处理器
     *
     * @param routingContext 路径由此参数数据决定
     * @param providedArgs   本地调用参数
     * @return 返回一个处理过程
     */
    Future<Object> invokeAndHandleRoutingContext(RoutingContext routingContext, Object... providedArgs);

    /**
     * 调用目标处理器
     *
     * @param routingContext 路径由此参数数据决定
     * @param handler        处理器
     * @param providedArgs   本地调用参数
     * @return 返回一个处理过程
     */
    Future<Object> invokeAndHandleHandlerMethod(RoutingContext routingContext, HandlerMethod handler, Object... providedArgs);


    /**
     * 使用当前处理器处理结果
     *
     * @param result   处理的结果
     * @param response 响应对象
     * @return 返回处理的 buffer
     */
    Future<Buffer> resultHandle(@Nullable Object result, HttpResponse response);

    /**
     * 使用当前处理器处理结果
     *
     * @param result   处理的结果
     * @param handler  处理器
     * @param response 响应对象
     * @return 返回处理的 buffer
     */
    Future<Buffer> resultHandle(Object result, HandlerMethod handler, HttpResponse response);

    /**
     * 获取当前处理方法所属的处理器
     */
    Object getHandler();


}
