/*
 * Runs one routed HTTP request through interceptors, the bound handler method, result writing and
 * exception resolution, all chained on Vert.x futures. handle wraps the Vert.x context, records
 * the receive time and publishes the producible media types. It then runs the preHandle
 * interceptors and, if they allow it, invokes the handler; the result goes through processResult
 * and any failure through processExceptionHandler, which falls back to
 * exceptionThatCannotBeResolved. An end handler runs afterCompletion, sharing an AtomicInteger
 * with the preHandle walk. State passes between steps through context keys holding the receive
 * time, the interceptor list and a flag set while an error is being resolved.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.annotation.PathPatterns;
import cc.melvilor.mirage.restful.exception.HttpRequestBindingException;
import cc.melvilor.mirage.restful.http.MediaType;
import cc.melvilor.mirage.restful.util.PathUtil;
import cc.melvilor.mirage.restful.util.RoutingContextUtils;
import cc.melvilor.mirage.utils.FutureUtils;
import cc.melvilor.mirage.utils.LogFormatUtils;
import cc.melvilor.mirage.utils.PathMatcher;
import cc.melvilor.mirage.utils.collection.ArrayUtil;
import cc.melvilor.mirage.utils.collection.CollUtil;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http 和 websoket 处理器
 */
public class HandlerExecutionChain {

    private static final Logger log = LoggerFactory.getLogger(HandlerExecutionChain.class);

    /**
     * 提供一个空的 Buffer 值
     */
    public static final Buffer EMPTY = Buffer.buffer(Unpooled.EMPTY_BUFFER);

    /**
     * http 调用处理句柄
     */
    private final VertxInvokeHandler invokeHandler;


    /**
     * 异常解析器实现
     */
    @Nullable
    protected HandlerExceptionResolverComposite exceptionResolverComposite;

    /**
     * 当前实现类可以产生的媒体类型。
     */
    @Nullable
    private Set<MediaType> mediaTypes;

    /**
     * 当前实例感兴趣的请求拦截器
     */
    @Nullable
    private List<HandlerInterceptor> interceptors;

    /**
     * 当前实例感兴趣的请求拦截器（正则匹配模式）
     */
    @Nullable
    private List<InterceptorMappingInfo> interceptorMappingInfos;

    /**
     * 路径匹配器。
     */
    private PathMatcher pathMatcher = PathUtil.DEFAULT_PATH_MATCHER;


    /**
     * When the mapping uses plain patterns, its interceptors are matched once here; for REGEX
     * mappings all interceptor mappings are kept and matched in applyPreHandle against each
     * request's normalized path.
     */
    public HandlerExecutionChain(VertxInvokeHandler invokeHandler,
                                 RequestMappingInfo requestMapping,
                                 @Nullable HandlerInterceptorComposite interceptorComposite) {
        this.invokeHandler = invokeHandler;

        // 初始化拦截器
        if (interceptorComposite != null) {
            if (PathPatterns.REGEX.equals(requestMapping.getPathPatterns())) {
                interceptorMappingInfos = interceptorComposite.getInterceptorMappings();
            } else {
                interceptors = interceptorComposite.match(requestMapping.getPaths());
            }
        }

        // 解析当前处理程序能处理的媒体类型
        String[] produces = requestMapping.getProduces();
        if (ArrayUtil.isNotEmpty(produces)) {
            // Parsed once into a set at construction; with no produces values mediaTypes stays
            // null and nothing is stored per request.
            mediaTypes = new HashSet<>(MediaType.parseMediaTypes(Arrays.asList(produces)));
        }
    }

    /**
     * 统一处理流程
     *
     * @param ctx vertx http 路由上下文
     */
    public void handle(io.vertx.ext.web.RoutingContext ctx) {
        // The receive time stored on this wrapper is read back by the end handler to log the
        // elapsed time.
        RoutingContext routingContext = createVertXRoutingContext(ctx);
        // 设置请求接收时间
        routingContext.put(".mirage_web_receiveRequestTime", System.currentTimeMillis());

        if (log.isDebugEnabled()) {
            log.debug("路由器收到待处理请求：{} {}", routingContext.request().method(), routingContext.normalizedPath());
            log.debug("当前请求实际绑定的处理器方法：" + invokeHandler);
        }

        // 存储当前路由处理器能产生的媒体类型
        if (CollUtil.isNotEmpty(mediaTypes)) {
            // Stored only when produces was declared, so downstream code finds no attribute rather
            // than an empty set.
            routingContext.put(VertxInvokeHandler.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE, mediaTypes);
        }


        // 当前请求处理进行到第几个过滤器了
        AtomicInteger interceptorIndex = new AtomicInteger(0);

        // 增加请求处理完成类型的处理器
        ctx.addEndHandler(res -> {
            if (log.isDebugEnabled()) {
                // 输出 http 的 url
                long receiveRequestTime = routingContext.get(".mirage_web_receiveRequestTime", System::currentTimeMillis);
                // System::currentTimeMillis covers a missing receive time, in which case the
                // reported time is roughly 0ms.
                long handleTime = System.currentTimeMillis() - receiveRequestTime;
                log.debug(routingContext.normalizedPath() + " 请求处理完成，耗时：" + handleTime + "ms");
            }

            // Registered before any work starts, so afterCompletion runs whenever the response
            // ends, whether that happened through a normal result, an interceptor or an error.
            triggerAfterCompletion(routingContext, interceptorIndex, res.cause());
        });

        // 进行 http 请求体的编解码以及参数绑定等操作.
        try {
            // Exceptions thrown synchronously while this chain is being built are caught below and
            // take the same exception path as asynchronous failures.
            applyPreHandle(routingContext, interceptorIndex)
                    .compose(goOn -> {
                        if (goOn) {
                            // 执行处理器方法
                            return invokeHandler.invokeAndHandleRoutingContext(routingContext);
                        }
                        // A stopped preHandle yields a null result, which processResult passes to
                        // invokeHandler.resultHandle unless an interceptor has already ended the
                        // response.
                        return Future.succeededFuture();
                    })
                    .onFailure(error -> processExceptionHandler(routingContext, error))
                    .onSuccess(res -> processResult(routingContext, res));
        } catch (Exception e) {
            // 手动捕获参数绑定器解码异常
            processExceptionHandler(routingContext, e);
        }
    }

    /**
     * 统一处理 Vertx 中的参数绑定和 http 请求错误
     *
     * @param ctx 上下文
     */
    void processException(io.vertx.ext.web.RoutingContext ctx) {
        RoutingContext routingContext = createVertXRoutingContext(ctx);
        // Takes the cause that Vert.x recorded on the context and resolves it like any other
        // handler error.
        processExceptionHandler(routingContext, ctx.failure());
    }

    /**
     * 统一处理异常捕获器
     *
     * @param context 上下文
     * @param cause   异常信息
     */
    void processExceptionHandler(@NotNull RoutingContext context, Throwable cause) {

        HttpRequest request = context.request();
        HttpResponse response = context.response();

        if (log.isDebugEnabled()) {
            log.debug("请求 '" + request.context().normalizedPath() + "' 处理发生例外，进行异常解析处理逻辑...");
        }

        Future<Object> resFuture;
        // An error raised while answering an earlier error is not resolved again, so a handler
        // result that cannot be written does not loop through the resolvers.
        if (context.get(".mirage_web_resolvingException") != null) {
            resFuture = Future.failedFuture(cause);
        } else if (exceptionResolverComposite != null) {
            // The flag is never cleared in this class, so for a given context the resolvers run at
            // most once.
            context.put(".mirage_web_resolvingException", true);
            resFuture = exceptionResolverComposite.resolveException(request, response, invokeHandler, cause)
                    .compose(res -> {
                        // SKIP at the end means no resolver accepted the error; it becomes a
                        // failed HttpRequestBindingException that keeps the original cause.
                        if (res == HandlerExceptionResolver.SKIP) {
                            // 不会被任何的异常处理器接受
                            return Future.failedFuture(new HttpRequestBindingException("找不到对应的异常处理程序，无法处理当前异常信息: ", cause));
                        } else {
                            return Future.succeededFuture(res);
                        }
                    });
        } else {
            // With no resolver composite set, every error goes straight to the fallback.
            resFuture = Future.failedFuture(new HttpRequestBindingException("未设置异常处理程序，无法处理当前异常信息: ", cause));
        }

        // 结果处理
        resFuture.onComplete(ar -> {
            if (ar.failed()) {
                exceptionThatCannotBeResolved(response, ar.cause());
            } else {
                Object result = ar.result();
                // FINISH signals that handling is complete, so nothing further is written; any
                // other value, null included, is rendered like a normal handler result.
                if (result != HandlerExceptionResolver.FINISH) {
                    processResult(context, result);
                }
            }
        });
    }

    /**
     * 结果输出
     */
    void processResult(@NotNull RoutingContext context, Object result) {
        HttpResponse response = context.response();
        // A result that arrives after the response has ended is dropped with a warning instead of
        // being written twice.
        if (!response.ended()) {
            Future<Buffer> resultFuture;
            // A Buffer is written as it is; any other value, null included, goes to
            // invokeHandler.resultHandle.
            if (result instanceof Buffer) {
                resultFuture = Future.succeededFuture((Buffer) result);
            } else {
                resultFuture = invokeHandler.resultHandle(result, response);
            }

            resultFuture.onComplete(res -> {
                if (res.succeeded()) {
                    Buffer resResult = res.result();
                    // Checked again because rendering is asynchronous, and the response may have
                    // ended in the meantime.
                    if (!response.ended()) {
                        if (resResult == null) {
                            // A null rendering becomes the shared empty buffer, so end always
                            // receives a body.
                            resResult = EMPTY;
                        }
                        response.end(resResult);
                    } else if (log.isWarnEnabled() && resResult != null) {
                        // 输出警告日志，提醒开发者结果值被溢出了
                        log.warn("响应已经被关闭，丢弃结果： [" + LogFormatUtils.formatValue(result, true) + "]");
                    }
                } else {
                    // Failures while rendering go back through the exception resolvers.
                    // This happens once: an answer to an error that fails is not resolved again.
                    processExceptionHandler(context, res.cause());
                }
            });
        } else if (log.isWarnEnabled() && result != null) {
            log.warn("响应已经被关闭，丢弃结果： [" + LogFormatUtils.formatValue(result, true) + "]");
        }
    }

    /**
     * 处理无法解决的异常信息，这中情况往往是因为当前没有对应的异常解析器接受当前异常信息
     * 提供该方法方便开发者根据需要进行二次开发或直接复写当前逻辑
     *
     * @param response 响应信息
     * @param cause    异常信息
     */
    protected void exceptionThatCannotBeResolved(@NotNull HttpResponse response, Throwable cause) {
        int statusCode = response.getStatusCode();
        // For example, a 201 set by the handler becomes 500, while a 404 set earlier by a resolver
        // stays 404.
        if (200 <= statusCode && statusCode < 300) {
            response.setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
        }
        if (log.isErrorEnabled()) {
            log.error("无法解决的异常信息：", cause);
        }

        // A 2xx status becomes 500 and any other status is kept; the response is ended so the
        // request does not stay open.
        response.end();
    }

    /**
     * 拦截器前置处理
     */
    Future<Boolean> applyPreHandle(RoutingContext context, AtomicInteger interceptorIndex) {
        // The constructor sets at most one of the two lists; with neither set, or with no regex
        // match, the request simply proceeds.
        if (CollUtil.isNotEmpty(interceptors)) {
            return applyPreHandle(context, interceptorIndex, interceptors);
        }

        if (CollUtil.isNotEmpty(interceptorMappingInfos)) {
            // Regex mappings are matched against the normalized path on every request, so this
            // case pays the matching cost on each call.
            List<HandlerInterceptor> matchInterceptorList = PathUtil.match(interceptorMappingInfos, pathMatcher, context.normalizedPath());
            if (CollUtil.isNotEmpty(matchInterceptorList)) {
                return applyPreHandle(context, interceptorIndex, matchInterceptorList);
            }
        }

        return Future.succeededFuture(true);
    }


    /**
     * 拦截器前置处理
     */
    Future<Boolean> applyPreHandle(@NotNull RoutingContext context, AtomicInteger interceptorIndex,
                                   List<HandlerInterceptor> interceptors) {
        // The list that was actually used is stored, so triggerAfterCompletion walks the same
        // interceptors, including per-request regex matches.
        context.put(".mirage_web_requestInterceptors", interceptors);
        HttpRequest request = context.request();
        HttpResponse response = context.response();

        return FutureUtils.sequential(interceptors, (interceptor, termination) -> {
                    // A false from preHandle sets termination and stops the walk; interceptorIndex
                    // is handed to sequential with the list and is read again by
                    // triggerAfterCompletion.
                    return interceptor.preHandle(request, response, invokeHandler).onSuccess(res -> {
                        // 如果返回 false 直接终止循环
                        termination.set(!res);
                    });
                }, interceptorIndex, true)
                ;
    }

    /**
     * 触发所有拦截器的 {@code afterCompletion} 方法的回调
     */
    void triggerAfterCompletion(@NotNull RoutingContext context, @NotNull AtomicInteger interceptorIndex,
                                @Nullable Throwable cause) {
        List<HandlerInterceptor> interceptors = context.get(".mirage_web_requestInterceptors");
        // No stored list means preHandle never ran for this context, and an index of 0 skips the
        // callbacks entirely.
        if (CollUtil.isEmpty(interceptors) || interceptorIndex.get() == 0) {
            return;
        }

        // 执行的长度是堆栈的长度往前一个
        interceptorIndex.decrementAndGet();

        HttpRequest request = context.request();
        HttpResponse response = context.response();
        // Every afterCompletion failure is logged and recovered to success, and termination is
        // never set here, so one failing interceptor does not stop the rest from running.
        FutureUtils.sequential(interceptors, (interceptor, termination) -> interceptor.afterCompletion(request, response, invokeHandler, cause)
                        // 虽然可能连续失败可能性比较小，但是依旧需要保证每个处理器都被执行过一次
                        .recover(error -> {
                            if (log.isWarnEnabled()) {
                                log.warn("执行拦截器 afterCompletion 抛出例外！", error);
                            }
                            return Future.succeededFuture();
                        })
                , interceptorIndex, false);
    }

    /**
     * Overridable hook that wraps the Vert.x context; handle and processException each call it
     * once per call.
     */
    protected RoutingContext createVertXRoutingContext(io.vertx.ext.web.RoutingContext ctx) {
        return RoutingContextUtils.createVertXRoutingContext(ctx);
    }


    /**
     * Read on each error, so a value set later applies only to failures that happen afterwards.
     */
    public void setExceptionResolverComposite(@Nullable HandlerExceptionResolverComposite exceptionResolverComposite) {
        this.exceptionResolverComposite = exceptionResolverComposite;
    }


    /**
     * Used only for REGEX mappings in applyPreHandle; fixed interceptors were already matched in
     * the constructor by the composite's own matcher.
     */
    public void setPathMatcher(PathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }
}
