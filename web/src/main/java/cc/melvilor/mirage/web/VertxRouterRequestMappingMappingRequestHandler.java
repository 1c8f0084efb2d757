/*
 * Collects request-mapped handler methods during registration; initRouterMapping later turns each
 * into one Vert.x route per mapped path. Each method is wrapped in a VertxInvocableHandlerMethod
 * carrying the name discoverer, a new data binder factory, and the argument resolver and return
 * value handler composites. That wrapper is placed in a HandlerExecutionChain with the interceptor
 * and exception resolver composites. The composites must be set before initRouterMapping runs,
 * because they are read only when the routes are built. Methods whose return type is not a Future
 * are rejected by validateMethodMapping.
 */
package cc.melvilor.mirage.web;

import cc.melvilor.mirage.web.bind.DefaultWebDataBinderFactory;
import cc.melvilor.mirage.web.bind.WebBindingInitializer;
import cc.melvilor.mirage.web.bind.WebDataBinderFactory;

import io.vertx.core.Future;
import io.vertx.ext.web.Route;
import io.vertx.ext.web.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * vertx 环境下的路由请求处理
 */
public class VertxRouterRequestMappingMappingRequestHandler extends AbstractRequestMappingHandlerMapping implements RouterMappingHandler {

    /**
     * 请求数据绑定的初始化
     */
    @Nullable
    private WebBindingInitializer webBindingInitializer;

    /**
     * 处理器方法参数解析组合器
     */
    @Nullable
    protected HandleMethodArgumentResolverComposite argumentResolverComposite;

    /**
     * 处理器方法返回值处理器组合器
     */
    @Nullable
    protected HandleMethodReturnValueHandlerComposite returnValueHandlerComposite;

    /**
     * 处理器请求响应拦截器组合器
     */
    @Nullable
    protected HandlerInterceptorComposite interceptorComposite;

    /**
     * 处理器异常解析器组合器
     */
    @Nullable
    protected HandlerExceptionResolverComposite exceptionResolverComposite;

    /**
     * 形参名发现器
     */
    protected ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();


    /**
     * 处理器方法映射
     */
    private final List<HandlerMethodMapping> handlerMethodMappings = new ArrayList<>(128);

    @Override
    public Future<Void> initRouterMapping(Router router) {

        // Mappings are processed in registration order, and Vert.x evaluates routes in the order
        // they were added.
        for (HandlerMethodMapping handlerMethodMapping : handlerMethodMappings) {

            HandlerMethod handlerMethod = handlerMethodMapping.getHandlerMethod();
            RequestMappingInfo mapping = handlerMethodMapping.getMapping();

            // One chain, with its own invoker and binder factory, is shared by all paths of a
            // mapping.
            HandlerExecutionChain handler = createHandlerExecutionChain(createInvocableHandlerMethod(handlerMethod), mapping);

            for (String path : mapping.getPaths()) {
                // Each path gets its own route with the same HTTP method, consumes and produces
                // restrictions; an empty array adds no restriction of that kind.
                Route route = router.route().path(path);

                Arrays.stream(mapping.getMethods()).forEach(route::method);
                Arrays.stream(mapping.getConsumes()).forEach(route::consumes);
                Arrays.stream(mapping.getProduces()).forEach(route::produces);

                // Failures on this route go to the chain's exception processing; normal requests
                // go to its handle method.
                route.failureHandler(handler::processException).handler(handler::handle);
            }
        }

        return Future.succeededFuture();
    }

    @Override
    protected void registerHandlerMethod(HandlerMethod handlerMethod, RequestMappingInfo mapping) {
        // Only records the pair; no route exists until initRouterMapping runs.
        handlerMethodMappings.add(new HandlerMethodMapping(handlerMethod, mapping));
    }

    /**
     * 创建一个{@link HandlerExecutionChain}
     *
     * @param invokeHandler 调用处理器
     * @param mapping       请求映射信息
     */
    protected HandlerExecutionChain createHandlerExecutionChain(VertxInvokeHandler invokeHandler, RequestMappingInfo mapping) {
        HandlerExecutionChain handlerExecutionChain = new HandlerExecutionChain(invokeHandler, mapping, interceptorComposite);
        if (exceptionResolverComposite != null) {
            handlerExecutionChain.setExceptionResolverComposite(exceptionResolverComposite);
        }
        return handlerExecutionChain;
    }

    /**
     * 创建一个处理器方法调用处理器
     */
    protected VertxInvocableHandlerMethod createInvocableHandlerMethod(HandlerMethod handlerMethod) {
        VertxInvocableHandlerMethod invocableHandlerMethod = new VertxInvocableHandlerMethod(handlerMethod);
        invocableHandlerMethod.setParameterNameDiscoverer(parameterNameDiscoverer);
        // Each handler method gets a distinct factory built from the initializer set at this
        // moment.
        invocableHandlerMethod.setWebDataBinderFactory(createDataBinderFactory());

        // Null composites are left unset. Without a return value handler composite, every
        // invocation of this handler fails its state check.
        if (argumentResolverComposite != null) {
            invocableHandlerMethod.setHandlerMethodArgumentResolvers(argumentResolverComposite);
        }

        if (returnValueHandlerComposite != null) {
            invocableHandlerMethod.setReturnValueHandlers(returnValueHandlerComposite);
        }

        return invocableHandlerMethod;
    }

    /**
     * 创建一个数据绑定器工厂
     */
    protected WebDataBinderFactory createDataBinderFactory() {
        // Called once per handler method by createInvocableHandlerMethod; the initializer passed
        // in may be null.
        return new DefaultWebDataBinderFactory(getWebBindingInitializer());
    }

    @Override
    protected void validateMethodMapping(HandlerMethod handlerMethod, RequestMappingInfo mapping) {
        MethodParameter returnType = handlerMethod.getReturnType();
        Class<?> resultType = returnType.getParameterType();
        // Example: a method returning String is rejected here with IllegalArgumentException. A
        // method returning Future or a subtype goes on to the inherited checks.
        if (!Future.class.isAssignableFrom(resultType)) {
            throw new IllegalArgumentException(handlerMethod.getBean() + "'的方法 \n" +
                    handlerMethod + " 返回值类型：[" + resultType + "] 不符合预期，@RequestMapping的返回值类型必须是 'io.vertx.core.Future' 或其子类!");
        }

        super.validateMethodMapping(handlerMethod, mapping);
    }

    public void setWebBindingInitializer(@Nullable WebBindingInitializer webBindingInitializer) {
        this.webBindingInitializer = webBindingInitializer;
    }

    @Nullable
    public WebBindingInitializer getWebBindingInitializer() {
        return webBindingInitializer;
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

    public void setParameterNameDiscoverer(ParameterNameDiscoverer parameterNameDiscoverer) {
        this.parameterNameDiscoverer = parameterNameDiscoverer;
    }

    /**
     * Pairs a registered handler method with its mapping info until initRouterMapping builds
     * routes from it.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class HandlerMethodMapping {
        private HandlerMethod handlerMethod;
        private RequestMappingInfo mapping;
    }

}
