/*
 * Collects handler methods that the base class registers and later turns each one into Vert.x
 * routes. registerHandlerMethod only appends a HandlerMethodMapping to a list. bindRouterMapping
 * walks that list and wraps each handler method in a VertxInvocableHandlerMethod, configured with
 * the parameter name discoverer, a new data binder factory and the optional argument and return
 * value composites. It then wraps that in a HandlerExecutionChain carrying the interceptor and
 * exception resolver composites, and adds one route per path. The composites and initializer are
 * read when bindRouterMapping runs, so their setters must be called before it.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.DefaultWebDataBinderFactory;
import cc.melvilor.mirage.restful.bind.WebBindingInitializer;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.restful.bind.annotation.PathPatterns;
import cc.melvilor.mirage.utils.reflection.ParameterNameDiscoverer;

import io.vertx.core.Future;
import io.vertx.ext.web.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 基于Vertx Router路由的 Request Mapping 请求处理器
 *
 */
public class VertxRouterRequestMappingMappingRequestHandler extends AbstractRequestMappingHandlerMapping implements RouterMappingHandler {

    /**
     * Set once in the constructor and handed to every invocable handler method built in
     * bindInvocableHandlerMethod.
     */
    @NotNull
    protected final ParameterNameDiscoverer parameterNameDiscoverer;

    /**
     * 处理器方法映射
     */
    private final List<HandlerMethodMapping> handlerMethodMappings = new ArrayList<>(128);

    /**
     * web 数据绑定器
     */
    @Nullable
    protected WebBindingInitializer webBindingInitializer;

    /**
     * When null, setHandlerMethodArgumentResolvers is not called on the invocable method.
     */
    @Nullable
    protected HandleMethodArgumentResolverComposite argumentResolverComposite;

    /**
     * 返回值处理
     */
    @Nullable
    protected HandleMethodReturnValueHandlerComposite returnValueHandlerComposite;

    /**
     * 拦截器
     */
    @Nullable
    protected HandlerInterceptorComposite interceptorComposite;

    /**
     * Attached to a chain only when non-null, and read at bind time, so setting it afterwards does
     * not reach routes already bound.
     */
    @Nullable
    protected HandlerExceptionResolverComposite exceptionResolverComposite;

    public VertxRouterRequestMappingMappingRequestHandler(@NotNull ParameterNameDiscoverer parameterNameDiscoverer) {
        this.parameterNameDiscoverer = parameterNameDiscoverer;
    }


    /**
     * 绑定路由映射
     *
     * @param router RouterMapping
     */
    @Override
    public Future<Void> bindRouterMapping(Router router) {

        // Runs once per recorded mapping, in the order they were added; with an empty list no
        // route is added and the future still succeeds.
        for (HandlerMethodMapping handlerMethodMapping : handlerMethodMappings) {
            var mapping = handlerMethodMapping.getMapping();
            // A new invocable method and a new chain are built for each mapping, so each mapping
            // gets its own data binder factory.
            var handler = createHandlerExecutionChain(
                    createInvocableHandlerMethod(handlerMethodMapping.getHandlerMethod()),
                    mapping
            );
            bindRouterHandler(router, mapping, handler);
        }
        // All routes have been added synchronously by this point, so an already-completed future
        // is returned.
        return Future.succeededFuture();
    }

    /**
     * 绑定路由处理器
     *
     * @param router  RouterMapping
     * @param mapping 映射关系信息
     * @param handler 处理器
     */
    protected void bindRouterHandler(
            @NotNull Router router,
            @NotNull RequestMappingInfo mapping,
            @NotNull HandlerExecutionChain handler
    ) {
        // Each path gets its own route with the same methods, consumes, produces and chain; for
        // example, paths /a and /b give two routes sharing one handler.
        for (String path : mapping.getPaths()) {
            var route = router.route().useNormalizedPath(true);

            // Only the REGEX pattern type switches to pathRegex; any other value, including null,
            // makes the path a literal.
            if (PathPatterns.REGEX.equals(mapping.getPathPatterns())) {
                // 正则路径
                route.pathRegex(path);
            } else {
                // 文本路径
                route.path(path);
            }

            // HTTP methods are matched by enum name into Vert.x HttpMethod; an empty array adds no
            // method restriction, so the route accepts any method.
            Arrays.stream(mapping.getMethods())
                    .forEach((method) -> route.method(io.vertx.core.http.HttpMethod.valueOf(method.name())));

            // Each content type is added to the route; empty arrays add no consumes or produces
            // restriction.
            Arrays.stream(mapping.getConsumes()).forEach(route::consumes);
            Arrays.stream(mapping.getProduces()).forEach(route::produces);
            // Failures on the route go to the chain's processException, and normal requests go to
            // its handle method.
            route.failureHandler(handler::processException).handler(handler::handle);
        }
    }

    @Override
    protected void registerHandlerMethod(HandlerMethod handlerMethod, RequestMappingInfo mapping) {
        // Only records the pair; wiring happens in bindRouterMapping, so a mapping added after
        // that call is not bound.
        handlerMethodMappings.add(new HandlerMethodMapping(handlerMethod, mapping));
    }

    /**
     * 创建一个处理执行链
     *
     * @param invokeHandler 处理器
     * @param mapping       映射关系信息
     * @return HandlerExecutionChain
     */
    protected HandlerExecutionChain createHandlerExecutionChain(VertxInvokeHandler invokeHandler,
                                                                RequestMappingInfo mapping) {
        // The interceptor composite is passed as it stands, even when null.
        var handlerExecutionChain = new HandlerExecutionChain(invokeHandler, mapping, interceptorComposite);
        if (exceptionResolverComposite != null) {
            handlerExecutionChain.setExceptionResolverComposite(exceptionResolverComposite);
        }
        return handlerExecutionChain;
    }


    /**
     * 创建一个可执行的处理器方法
     *
     * @param handlerMethod {@link HandlerMethod} 对象
     * @return VertxInvocableHandlerMethod
     */
    protected VertxInvokeHandler createInvocableHandlerMethod(@NotNull HandlerMethod handlerMethod) {
        var invocableHandlerMethod = new VertxInvocableHandlerMethod(handlerMethod);
        // The method is configured before it is returned, so the chain always receives a fully
        // set-up invoker.
        bindInvocableHandlerMethod(invocableHandlerMethod);
        return invocableHandlerMethod;
    }

    /**
     * 配置可执行参数对象
     *
     * @param invocableHandlerMethod 可执行参数对象
     */
    protected void bindInvocableHandlerMethod(@NotNull VertxInvocableHandlerMethod invocableHandlerMethod) {
        invocableHandlerMethod.setParameterNameDiscoverer(parameterNameDiscoverer);
        // A new factory is built for each method, using whatever initializer is set at this
        // moment.
        invocableHandlerMethod.setWebDataBinderFactory(createDataBinderFactory());
        if (argumentResolverComposite != null) {
            invocableHandlerMethod.setHandlerMethodArgumentResolvers(argumentResolverComposite);
        }
        if (returnValueHandlerComposite != null) {
            invocableHandlerMethod.setReturnValueHandlers(returnValueHandlerComposite);
        }
    }

    /**
     * 创建一个数据绑定工厂
     */
    protected WebDataBinderFactory createDataBinderFactory() {
        // The initializer may be null and is passed through unchanged.
        return new DefaultWebDataBinderFactory(webBindingInitializer);
    }

    @Override
    protected void validateMethodMapping(@NotNull HandlerMethod handlerMethod, RequestMappingInfo mapping) {
        var returnType = handlerMethod.getReturnType();
        // Resolves the declared return class of the handler method, for the Future check below.
        var resultType = returnType.getParameterType();

        // isAssignableFrom accepts Future itself and any subtype; a method declared to return
        // String or void fails here before the base class check runs.
        if (!Future.class.isAssignableFrom(resultType)) {
            throw new IllegalArgumentException(
                    "%s'的方法 \n%s 返回值类型：[%s] 不符合预期，@RequestMapping的返回值类型必须是 'io.vertx.core.Future' 或其子类!"
                            .formatted(handlerMethod.getBean(), handlerMethod, resultType)
            );
        }
        // This class's own return type check runs first, then the inherited checks.
        super.validateMethodMapping(handlerMethod, mapping);
    }

    @Nullable
    public WebBindingInitializer getWebBindingInitializer() {
        return webBindingInitializer;
    }

    public void setWebBindingInitializer(@Nullable WebBindingInitializer webBindingInitializer) {
        this.webBindingInitializer = webBindingInitializer;
    }

    public void setArgumentResolverComposite(@Nullable HandleMethodArgumentResolverComposite argumentResolverComposite) {
        this.argumentResolverComposite = argumentResolverComposite;
    }

    public void setReturnValueHandlerComposite(@Nullable HandleMethodReturnValueHandlerComposite returnValueHandlerComposite) {
        this.returnValueHandlerComposite = returnValueHandlerComposite;
    }

    public void setInterceptorComposite(@Nullable HandlerInterceptorComposite interceptorComposite) {
        this.interceptorComposite = interceptorComposite;
    }

    public void setExceptionResolverComposite(@Nullable HandlerExceptionResolverComposite exceptionResolverComposite) {
        this.exceptionResolverComposite = exceptionResolverComposite;
    }

    /**
     * Pairs a handler method with its mapping info; through the no-arg constructor both fields
     * stay null until their setters are called.
     */
    public static class HandlerMethodMapping {

        private HandlerMethod handlerMethod;

        private RequestMappingInfo mapping;

        public void setHandlerMethod(HandlerMethod handlerMethod) {
            this.handlerMethod = handlerMethod;
        }

        public void setMapping(RequestMappingInfo mapping) {
            this.mapping = mapping;
        }

        public HandlerMethod getHandlerMethod() {
            return handlerMethod;
        }

        public RequestMappingInfo getMapping() {
            return mapping;
        }

        public HandlerMethodMapping() {
        }

        public HandlerMethodMapping(HandlerMethod handlerMethod, RequestMappingInfo mapping) {
            this.handlerMethod = handlerMethod;
            this.mapping = mapping;
        }
    }
}
