/*
 * Adapts a reflective handler-method invoker to Vert.x routing. It appends the routing context,
 * request and response to the caller's arguments and invokes the handler method, which returns a
 * Future. It then feeds the resolved value through a composite of return-value handlers to produce
 * the response buffer. The return-value handlers must be set before any invocation or result
 * handling, since both paths assert on them. When a different handler method is invoked, it is
 * given this instance's parameter name discoverer and argument resolvers.
 */
package cc.melvilor.mirage.web;

import cc.melvilor.mirage.web.bind.WebDataBinderFactory;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.MethodParameter;
import org.springframework.core.log.LogFormatUtils;
import org.springframework.util.Assert;

/**
 * vertx环境下的调用处理实现
 */
public class VertxInvocableHandlerMethod extends InvocableHandlerMethod implements VertxInvokeHandler {

    private static final Log logger = LogFactory.getLog(VertxInvocableHandlerMethod.class);

    /**
     * Required before invoking or handling results; both entry points throw IllegalStateException
     * from Assert.state while it is null.
     */
    @Nullable
    private HandleMethodReturnValueHandlerComposite returnValueHandlers;

    /**
     * Passed unchanged to invokeForRequest for argument binding; it may stay null.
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
    public Future<Buffer> invokeAndHandleRoutingContext(RoutingContext routingContext, Object... providedArgs) {
        // Delegates with the HandlerMethod from createWithResolvedBean, so both entry points share
        // one pipeline.
        return invokeAndHandleHandlerMethod(routingContext, createWithResolvedBean(), providedArgs);
    }

    @Override
    public Future<Buffer> invokeAndHandleHandlerMethod(RoutingContext routingContext, HandlerMethod handlerMethod, Object... providedArgs) {
        Assert.state(returnValueHandlers != null, "未设置结果值处理器！");

        HttpRequest request = routingContext.request();
        HttpResponse response = routingContext.response();

        // The three Vert.x objects are appended after the caller's arguments. For example, two
        // provided args become a five-element array ending with routingContext, request and
        // response.
        Object[] mergeProvidedArgs = Arrays.copyOf(providedArgs, providedArgs.length + 3);
        System.arraycopy(new Object[]{routingContext, request, response}, 0, mergeProvidedArgs, providedArgs.length, 3);

        Future<?> returnValue;
        try {
            // Synchronous failures while preparing or invoking become a failed Future instead of a
            // thrown exception, so callers only have to handle the returned Future.
            InvocableHandlerMethod invocableHandlerMethod = createInvocableHandlerMethodAndCopyProperty(handlerMethod);

            returnValue = invocableHandlerMethod.invokeForRequest(request, webDataBinderFactory, mergeProvidedArgs);
        } catch (Exception e) {
            return Future.failedFuture(e);
        }
        // Only a successful invocation reaches result handling; a failed Future passes through
        // compose unchanged.
        return returnValue.compose(value -> resultHandle(value, handlerMethod, response));
    }

    @Override
    public Future<Buffer> resultHandle(@Nullable Object result, HttpResponse response) {
        return resultHandle(result, createWithResolvedBean(), response);
    }

    @Override
    public Future<Buffer> resultHandle(Object result, HandlerMethod handlerMethod, HttpResponse response) {
        Assert.state(returnValueHandlers != null, "未设置结果值处理器！");

        // A null or void result yields a succeeded Future holding null and skips the return-value
        // handlers.
        if (result == null || void.class.equals(result.getClass())) {
            return Future.succeededFuture();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("解析处理器方法 [" + handlerMethod +
                    "] 的执行结果 : [" + LogFormatUtils.formatValue(result, false) + "]");
        }
        try {
            // The return type is derived from the actual result object, not only the declared
            // signature. Any exception here is logged at debug level and returned as a failed
            // Future.
            MethodParameter returnValueType = handlerMethod.getReturnValueType(result);
            return returnValueHandlers.handleReturnValue(response, returnValueType, result);
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(formatErrorForReturnValue(result), ex);
            }
            return Future.failedFuture(ex);
        }
    }

    @Override
    public Object getHandler() {
        // Returns the HandlerMethod produced by createWithResolvedBean, not the bean object
        // itself.
        return createWithResolvedBean();
    }

    private String formatErrorForReturnValue(@Nullable Object returnValue) {
        return "处理返回值=[" + returnValue + "]时出错" +
                (returnValue != null ? ", 类型=" + returnValue.getClass().getName() : "") +
                " 为 " + toString();
    }

    /**
     * 创建一个{@link InvocableHandlerMethod}, 并复制所需的属性
     */
    protected InvocableHandlerMethod createInvocableHandlerMethodAndCopyProperty(HandlerMethod handlerMethod) {
        // Invoking itself needs no copy. Any other handler method is reused if it is already
        // invocable, otherwise wrapped. Either way it gets this instance's discoverer and
        // resolvers, replacing any it had.
        if (handlerMethod == this) return this;
        InvocableHandlerMethod invocableHandlerMethod = handlerMethod instanceof InvocableHandlerMethod ?
                (InvocableHandlerMethod) handlerMethod :
                new InvocableHandlerMethod(handlerMethod);
        invocableHandlerMethod.setParameterNameDiscoverer(parameterNameDiscoverer);
        invocableHandlerMethod.setHandlerMethodArgumentResolvers(resolvers);
        return invocableHandlerMethod;
    }

    public void setReturnValueHandlers(@Nullable HandleMethodReturnValueHandlerComposite returnValueHandlers) {
        this.returnValueHandlers = returnValueHandlers;
    }

    public void setWebDataBinderFactory(@Nullable WebDataBinderFactory webDataBinderFactory) {
        this.webDataBinderFactory = webDataBinderFactory;
    }

}
