package cc.melvilor.mirage.web;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import org.jetbrains.annotations.Nullable;

/**
 * vertx环境下的调用处理实现
 */
public interface VertxInvokeHandler {

    /**
     * 能产生的媒体类型
     */
    String PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE = VertxInvokeHandler.class.getName() + ".producibleMediaTypes";


    /**
     * 通过反射调用请求的处理器,并且处理返回值
     *
     * @param routingContext vertx的响应上下文
     * @param providedArgs   提供的其他参数
     * @return {@link Future<Buffer>}
     */
    Future<Buffer> invokeAndHandleRoutingContext(RoutingContext routingContext, Object... providedArgs);

    /**
     * 通过反射调用请求的处理器,并且处理返回值
     *
     * @param routingContext vertx的响应上下文
     * @param providedArgs   提供的其他参数
     * @return {@link Future<Buffer>}
     */
    Future<Buffer> invokeAndHandleHandlerMethod(RoutingContext routingContext, HandlerMethod handlerMethod, Object... providedArgs);

    /**
     * 结果处理器处理结果
     *
     * @param result   执行结果
     * @param response 响应
     */
    Future<Buffer> resultHandle(@Nullable Object result, HttpResponse response);

    /**
     * 结果处理器处理结果
     *
     * @param result   执行结果
     * @param response 响应
     */
    Future<Buffer> resultHandle(Object result, HandlerMethod handlerMethod, HttpResponse response);

    /**
     * 获取请求处理器对象
     *
     * @return 请求处理器对象
     */
    Object getHandler();


}
