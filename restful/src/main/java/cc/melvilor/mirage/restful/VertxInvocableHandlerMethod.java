/*
 * Invokes a handler method for a framework routing context and turns its return value into a
 * response buffer, both as Vert.x futures. invokeAndHandleHandlerMethod appends the routing
 * context, request and response to any caller-supplied arguments. It then copies this object's
 * parameter name discoverer and argument resolvers onto the target method and runs
 * invokeForRequest with the configured data binder factory. resultHandle passes a non-null result
 * to the return value handler composite. Both entry points throw IllegalStateException until
 * setReturnValueHandlers has supplied a composite, and exceptions thrown during invocation or
 * conversion come back as failed futures.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.utils.LogFormatUtils;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.collection.ArrayUtil;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 能够反射调用的处理器方法抽象表示的子类
 *
 */
public class VertxInvocableHandlerMethod extends InvocableHandlerMethod implements VertxInvokeHandler {

    private static final Logger log = LoggerFactory.getLogger(VertxInvocableHandlerMethod.class);

    @Nullable
    private HandleMethodReturnValueHandlerComposite returnValueHandlers;

    /**
     * web 请求参数数据绑定处理工厂
     */
    @Nullable
    private WebDataBinderFactory webDataBinderFactory;

    public VertxInvocableHandlerMethod(Object handler, Method method) {
        super(handler, method);
    }

    public VertxInvocableHandlerMethod(HandlerMethod handlerMethod) {
        super(handlerMethod);
    }

    @Override
    public Future<Object> invokeAndHandleRoutingContext(RoutingContext routingContext, Object... providedArgs) {
        // Uses createWithResolvedBean() as the handler method, so this call follows the same path
        // as one given an explicit HandlerMethod.
        return invokeAndHandleHandlerMethod(routingContext, createWithResolvedBean(), providedArgs);
    }

    @Override
    public Future<Object> invokeAndHandleHandlerMethod(RoutingContext routingContext, HandlerMethod handlerMethod, Object... providedArgs) {

        if (this.returnValueHandlers == null) {
            throw new IllegalStateException("未设置结果值处理器！");
        }

        HttpRequest request = routingContext.request();
        HttpResponse response = routingContext.response();
        //  合并参数做为本地调用的请求参数
        Object[] mergeProvidedArgs;
        // Provided arguments keep their positions and the three request objects go at the end: {a,
        // b} becomes {a, b, routingContext, request, response}, five entries. With no provided
        // arguments only the three are passed.
        if (ArrayUtil.isNotEmpty(providedArgs)) {
            mergeProvidedArgs = Arrays.copyOf(providedArgs, providedArgs.length + 3);
            System.arraycopy(new Object[]{routingContext, request, response}, 0, mergeProvidedArgs, providedArgs.length, 3);
        } else {
            mergeProvidedArgs = new Object[]{routingContext, request, response};
        }

        try {
            // 将自身的一些大部分属性赋值给普通的处理器方法抽象表达对象，于高效且相似的方式来处理
            InvocableHandlerMethod invocableHandlerMethod = createInvocableHandlerMethodAndCopyProperty(handlerMethod);
            // Exceptions thrown synchronously while copying properties or by invokeForRequest are
            // caught below and returned as a failed future, so callers handle a single failure
            // path.
            return invocableHandlerMethod.invokeForRequest(request, this.webDataBinderFactory, mergeProvidedArgs)
                    .map(r -> r);
        } catch (Exception e) { // 调用过程中出现异常，中止请求
            return Future.failedFuture(e);
        }

    }

    @Override
    public Future<Buffer> resultHandle(@Nullable Object result, HttpResponse response) {
        return resultHandle(result, createWithResolvedBean(), response);
    }

    // 返回结果处理指的就是把控制器返回的对象，通过处理器转成 buffer

    @Override
    public Future<Buffer> resultHandle(Object result, HandlerMethod handlerMethod, HttpResponse response) {

        if (this.returnValueHandlers == null) {
            throw new IllegalStateException("未设置结果值处理器！");
        }

        // A null result completes with a null buffer and never reaches the return value handlers.
        if (result == null || void.class.equals(result.getClass())) {
            return Future.succeededFuture();
        }

        if (log.isDebugEnabled()) {
            log.debug("解析处理器方法 [" + handlerMethod + "] 的执行结果 : [" + LogFormatUtils.formatValue(result, false) + "]");
        }

        try {
            // The return type is derived from the actual result object. A conversion failure is
            // logged at debug level with the value and its class, then returned as a failed
            // future.
            MethodParameter returnValueType = handlerMethod.getReturnValueType(result);
            return this.returnValueHandlers.handleReturnValue(response, returnValueType, result);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(formatErrorForReturnValue(result), ex);
            }
            return Future.failedFuture(ex);
        }
    }

    /**
     * Returns createWithResolvedBean(), the same handler method the entry points without a
     * HandlerMethod argument use.
     */
    @Override
    public Object getHandler() {
        return createWithResolvedBean();
    }

    @NotNull
    private String formatErrorForReturnValue(@Nullable Object returnValue) {
        return "处理返回值=[" + returnValue + "]时出错" + (returnValue != null ? ", 类型=" +
                returnValue.getClass().getName() : "") + " 为 " + this;
    }

    /**
     * 创建 {@link InvocableHandlerMethod} 对象，并将属性全部拷贝
     *
     * @param handlerMethod {@link HandlerMethod}抽象其它子类型的封装对象
     * @return 返回新的对象
     */
    protected InvocableHandlerMethod createInvocableHandlerMethodAndCopyProperty(HandlerMethod handlerMethod) {
        if (handlerMethod == this) { // 避免无限死循环，此处如果返回当前对象则直接返回
            return this;
        }

        // A target that is already an InvocableHandlerMethod is reused and changed in place, so
        // its discoverer and resolvers are overwritten with this object's. Any other HandlerMethod
        // is wrapped in a new InvocableHandlerMethod.
        InvocableHandlerMethod invocableHandlerMethod =
                handlerMethod instanceof InvocableHandlerMethod
                        ? (InvocableHandlerMethod) handlerMethod
                        : new InvocableHandlerMethod(handlerMethod);
        invocableHandlerMethod.setParameterNameDiscoverer(this.parameterNameDiscoverer);
        invocableHandlerMethod.setHandlerMethodArgumentResolvers(this.resolvers);
        return invocableHandlerMethod;

    }

    /**
     * Must be set before any invoke or resultHandle call, and setting it back to null makes those
     * calls throw IllegalStateException again.
     */
    public void setReturnValueHandlers(@Nullable HandleMethodReturnValueHandlerComposite returnValueHandlers) {
        this.returnValueHandlers = returnValueHandlers;
    }

    /**
     * May stay null; the value is passed to invokeForRequest unchanged.
     */
    public void setWebDataBinderFactory(@Nullable WebDataBinderFactory webDataBinderFactory) {
        this.webDataBinderFactory = webDataBinderFactory;
    }
}
