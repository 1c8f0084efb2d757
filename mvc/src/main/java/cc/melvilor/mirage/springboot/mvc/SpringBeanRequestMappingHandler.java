/*
 * Turns the beans of a Spring application context into the request handling setup used by the
 * Vert.x router base class. It registers controller methods, collects interceptors annotated with
 * WebInterceptor and gathers MirageWebMvcConfigurer beans. It then builds the interceptor,
 * argument, return value and exception composites and the binding initializer.
 * initRequestMappingRequestHandler drives the work and calls processHandler first, so that
 * configurers are known before their register methods fill the shared lists. The protected default
 * hooks run after the configurers, so framework defaults are appended after user entries.
 */
package cc.melvilor.mirage.springboot.mvc;

import cc.melvilor.mirage.springboot.bind.WebInterceptor;
import cc.melvilor.mirage.web.ExceptionHandlerExceptionResolver;
import cc.melvilor.mirage.web.HandleMethodArgumentResolverComposite;
import cc.melvilor.mirage.web.HandleMethodReturnValueHandlerComposite;
import cc.melvilor.mirage.web.HandlerExceptionResolver;
import cc.melvilor.mirage.web.HandlerExceptionResolverComposite;
import cc.melvilor.mirage.web.HandlerInterceptor;
import cc.melvilor.mirage.web.HandlerInterceptorComposite;
import cc.melvilor.mirage.web.InterceptorMappingInfo;
import cc.melvilor.mirage.web.VertxRouterRequestMappingMappingRequestHandler;
import cc.melvilor.mirage.web.bind.ConfigurableWebBindingInitializer;
import cc.melvilor.mirage.web.bind.converter.json.Jackson2HttpMessageConverter;
import cc.melvilor.mirage.web.bind.support.BindingResultMethodArgumentResolver;
import cc.melvilor.mirage.web.bind.support.BufferHandleMethodReturnValueHandler;
import cc.melvilor.mirage.web.bind.support.FreeMarkerTemplateExceptionHandler;
import cc.melvilor.mirage.web.bind.support.MultipartFileUploadArgumentResolver;
import cc.melvilor.mirage.web.bind.support.PathVariableMethodArgumentResolver;
import cc.melvilor.mirage.web.bind.support.QueryParamsAndFormAttributesMethodArgumentResolver;
import cc.melvilor.mirage.web.bind.support.RequestHeaderMethodArgumentResolver;
import cc.melvilor.mirage.web.bind.support.RequestResponseBodyMethodProcessor;
import cc.melvilor.mirage.web.http.HttpMessageConverter;

import io.vertx.core.Vertx;
import io.vertx.ext.web.templ.freemarker.FreeMarkerTemplateEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.validation.Validator;

/**
 * 基于Spring Bean的请求映射处理器
 */
public class SpringBeanRequestMappingHandler extends VertxRouterRequestMappingMappingRequestHandler {

    /**
     * Used only to trace beans whose type cannot be resolved during scanning.
     */
    private static final Log logger = LogFactory.getLog(SpringBeanRequestMappingHandler.class);

    /** 数据序列化与反序列化 */
    private final List<HttpMessageConverter<?>> httpMessageConverters;
    /** 拦截器 */
    private final List<InterceptorMappingInfo> interceptorMappings;
    /** 异常处理器 */
    private final List<HandlerExceptionResolver> exceptionResolvers;
    /** webMvc 配置 */
    private final List<MirageWebMvcConfigurer> webMvcConfigurers = new ArrayList<>();
    /** 基于注解中的异常处理器 */
    private final ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver;
    /** 添加异常处理器 */
    private final List<Object> exceptionHandler = new ArrayList<>();
    /** 是否处理父上下文中的处理程序，默认否 */
    private boolean detectHandlerMethodsInAncestorContexts = false;
    /** vertx 实例 */
    private final Vertx vertx;

    /**
     * All lists start empty and are filled only when initRequestMappingRequestHandler runs.
     */
    public SpringBeanRequestMappingHandler(Vertx vertx) {
        this.vertx = vertx;
        this.httpMessageConverters = new ArrayList<>();
        this.interceptorMappings = new ArrayList<>();
        this.exceptionResolvers = new ArrayList<>();
        this.exceptionHandlerExceptionResolver = new ExceptionHandlerExceptionResolver();
    }

    /**
     * 设置是否应在祖先应用程序上下文中检测处理程序方法
     */
    public void setDetectHandlerMethodsInAncestorContexts(boolean detectHandlerMethodsInAncestorContexts) {
        // Must be set before initRequestMappingRequestHandler, since the flag is read only while
        // candidate bean names are collected.
        this.detectHandlerMethodsInAncestorContexts = detectHandlerMethodsInAncestorContexts;
    }

    /**
     * 获取Bean Name
     */
    @Override
    protected String[] getCandidateBeanNames() {
        // Assert.state throws IllegalStateException when no context is available, so scanning
        // cannot run without one.
        Assert.state(obtainApplicationContext() != null, "没有 ApplicationContext 无法解析处理器！");
        // Looking up by Object.class matches every bean, so every bean name becomes a candidate.
        // The flag only decides whether bean names from parent contexts are included as well.
        return (this.detectHandlerMethodsInAncestorContexts ?
                BeanFactoryUtils.beanNamesForTypeIncludingAncestors(obtainApplicationContext(), Object.class) :
                obtainApplicationContext().getBeanNamesForType(Object.class));
    }

    @Override
    protected void processHandler() {
        final ApplicationContext applicationContext = obtainApplicationContext();
        Assert.state(applicationContext != null, "没有 ApplicationContext 无法解析处理器！");

        // Each bean is checked against all three categories on its own, so a single bean can be a
        // controller, an interceptor and a configurer at once.
        for (String beanName : getCandidateBeanNames()) {

            Class<?> beanType = null;
            try {
                // getType can throw, for example for a definition that cannot be resolved. The
                // error is swallowed and beanType stays null, so that bean is skipped rather than
                // aborting the whole scan.
                beanType = applicationContext.getType(beanName);
            } catch (Throwable ex) {
                if (logger.isTraceEnabled()) {
                    logger.trace("无法解析bean '" + beanName + "' 的类型", ex);
                }
            }

            if (beanType != null) {

                // 处理控制器
                if (isHandler(beanType)) {
                    detectHandlerMethods(beanName);
                }

                // 处理拦截器
                if (HandlerInterceptor.class.isAssignableFrom(beanType)) {
                    // Implementing HandlerInterceptor is not enough to register an interceptor;
                    // the annotation check in detectHandlerInterceptors decides it.
                    detectHandlerInterceptors(beanName, applicationContext);
                }

                // 获取Mirage WebMvc 配置
                if (MirageWebMvcConfigurer.class.isAssignableFrom(beanType)) {
                    // Configurers are kept in the order their bean names are returned and are
                    // applied later in that same order.
                    webMvcConfigurers.add((MirageWebMvcConfigurer) applicationContext.getBean(beanName));
                }
            }
        }
    }

    /**
     * 侦测拦截器，收集相关信息
     */
    protected void detectHandlerInterceptors(String beanName, ApplicationContext applicationContext) {
        final WebInterceptor webInterceptor = applicationContext.findAnnotationOnBean(beanName, WebInterceptor.class);
        // An interceptor bean without the WebInterceptor annotation is silently ignored.
        if (webInterceptor == null) return;

        // A blank interceptorName falls back to the bean name. For example, an empty name on a
        // bean called "authInterceptor" gives the mapping the name "authInterceptor".
        interceptorMappings.add(InterceptorMappingInfo.builder()
                .interceptorName(StringUtils.hasText(webInterceptor.interceptorName()) ? webInterceptor.interceptorName() : beanName)
                .includePatterns(webInterceptor.includePatterns())
                .excludePatterns(webInterceptor.excludePatterns())
                .handler((HandlerInterceptor) applicationContext.getBean(beanName))
                .order(webInterceptor.order())
                .build());
    }

    /**
     * 初始化处理器
     */
    public SpringBeanRequestMappingHandler initRequestMappingRequestHandler(@Nullable Validator validator) {
        // 通过容器扫描处理初始化的 Bean
        processHandler();

        // 开始配置扩展配置
        webMvcConfigurers.forEach(webMvcConfigurer -> {
            // Configurers add their entries before the default hooks run, so their converters,
            // resolvers and handler objects come ahead of the defaults in each list.
            webMvcConfigurer.registerHttpMessageConverter(httpMessageConverters);
            webMvcConfigurer.registerExceptionResolver(exceptionResolvers);
            webMvcConfigurer.registerExceptionHandler(exceptionHandler);
        });

        // 设置系列化相关
        defaultHttpMessageConverters(vertx, httpMessageConverters);
        // A single processor instance is shared: it resolves body arguments and also writes
        // response bodies, and both use the converter list completed just above.
        final RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor
                = new RequestResponseBodyMethodProcessor(httpMessageConverters);

        // 拦截器组装
        defaultInterceptorMappings(vertx, interceptorMappings);
        final HandlerInterceptorComposite interceptorComposite = new HandlerInterceptorComposite();
        // The mappings are passed as a list, including entries added by defaultInterceptorMappings
        // for subclasses.
        interceptorComposite.addInterceptor(interceptorMappings);

        // 方法参数组装
        final HandleMethodArgumentResolverComposite handleMethodArgumentResolverComposite = new HandleMethodArgumentResolverComposite();
        // 添加一个 RequestResponseBodyMethodProcessor ，解析请求体中的数据
        handleMethodArgumentResolverComposite.addResolver(requestResponseBodyMethodProcessor);
        // The body resolver is added first, and the default resolvers are appended after it.
        defaultMethodArgumentResolver(vertx, handleMethodArgumentResolverComposite);

        // 创建webBinding
        final ConfigurableWebBindingInitializer webBindingInitializer = createWebBindingInitializer(vertx);
        // A null validator leaves the initializer as createWebBindingInitializer returned it.
        if (validator != null) webBindingInitializer.setValidator(validator);

        // 返回值处理
        final HandleMethodReturnValueHandlerComposite handleMethodReturnValueHandlerComposite = new HandleMethodReturnValueHandlerComposite();
        // 添加一个 RequestResponseBodyMethodProcessor ，写出响应体
        handleMethodReturnValueHandlerComposite.addHandler(requestResponseBodyMethodProcessor);
        // The body processor is registered first, and the Buffer return value handler is appended
        // after it.
        defaultMethodReturnValueHandler(vertx, handleMethodReturnValueHandlerComposite);

        final HandlerExceptionResolverComposite exceptionResolverComposite = new HandlerExceptionResolverComposite();
        // buildExceptionResolvers must run after the configurers, because it consumes the handler
        // objects and resolvers they registered.
        exceptionResolverComposite.addExceptionResolvers(buildExceptionResolvers(vertx));

        // Hands every assembled piece to the base class; returning this lets the call be chained.
        setInterceptorComposite(interceptorComposite);
        setArgumentResolverComposite(handleMethodArgumentResolverComposite);
        setReturnValueHandlerComposite(handleMethodReturnValueHandlerComposite);
        setExceptionResolverComposite(exceptionResolverComposite);
        setWebBindingInitializer(webBindingInitializer);

        return this;
    }

    /**
     * 构建自定义以及默认的异常处理器
     */
    protected List<HandlerExceptionResolver> buildExceptionResolvers(Vertx vertx) {
        // User handler objects are registered before the FreeMarker default handler. The
        // annotation-based resolver then goes after any configurer resolvers and before the
        // subclass defaults. The field list itself is returned and not a copy.
        exceptionHandler.forEach(exceptionHandlerExceptionResolver::registerExceptionHandler);
        defaultExceptionHandlerExceptionResolver(vertx, exceptionHandlerExceptionResolver);
        exceptionResolvers.add(exceptionHandlerExceptionResolver);
        defaultExceptionResolvers(vertx, exceptionResolvers);
        return exceptionResolvers;
    }

    /**
     * 默认异常处理程序，供子类扩展
     */
    protected void defaultExceptionResolvers(Vertx vertx, List<HandlerExceptionResolver> exceptionResolvers) {

    }


    /**
     * 默认拦截器处理
     */
    protected void defaultInterceptorMappings(Vertx vertx, List<InterceptorMappingInfo> interceptorMappings) {
    }


    /**
     * 默认设置系列化相关
     */
    protected void defaultHttpMessageConverters(Vertx vertx, List<HttpMessageConverter<?>> httpMessageConverters) {
        // Jackson is appended after any converters added by configurers.
        httpMessageConverters.add(new Jackson2HttpMessageConverter());
    }

    /**
     * 创建webBinding
     */
    protected ConfigurableWebBindingInitializer createWebBindingInitializer(Vertx vertx) {
        // Subclass hook that returns a plain initializer by default; the validator is applied
        // afterwards by the caller.
        return new ConfigurableWebBindingInitializer();
    }

    /**
     * 默认向基于注解的异常处理器中添加的处理程序
     */
    protected void defaultExceptionHandlerExceptionResolver(Vertx vertx,
                                                            ExceptionHandlerExceptionResolver exceptionResolver) {
        // Creates a new FreeMarker engine from the given Vert.x instance every time this hook
        // runs.
        exceptionResolver.registerExceptionHandler(
                new FreeMarkerTemplateExceptionHandler(FreeMarkerTemplateEngine.create(vertx)));
    }

    /**
     * 默认添加的返回值处理
     */
    protected void defaultMethodReturnValueHandler(Vertx vertx,
                                                   HandleMethodReturnValueHandlerComposite returnValueHandlerComposite) {
        returnValueHandlerComposite.addHandler(new BufferHandleMethodReturnValueHandler());
    }

    /**
     * 默认添加的参数解析器
     */
    protected void defaultMethodArgumentResolver(Vertx vertx,
                                                 HandleMethodArgumentResolverComposite handleMethodArgumentResolverComposite) {
        // These five resolvers are appended after the body resolver that was added earlier in
        // initRequestMappingRequestHandler.
        handleMethodArgumentResolverComposite.addResolver(new QueryParamsAndFormAttributesMethodArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new PathVariableMethodArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new RequestHeaderMethodArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new MultipartFileUploadArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new BindingResultMethodArgumentResolver());
    }

    /**
     * Returns the live list, so converters added through it before initialization become part of
     * the shared body processor.
     */
    public List<HttpMessageConverter<?>> getHttpMessageConverters() {
        return httpMessageConverters;
    }

    public List<InterceptorMappingInfo> getInterceptorMappings() {
        return interceptorMappings;
    }

    public List<HandlerExceptionResolver> getExceptionResolvers() {
        return exceptionResolvers;
    }

    public List<MirageWebMvcConfigurer> getWebMvcConfigurers() {
        return webMvcConfigurers;
    }

    public ExceptionHandlerExceptionResolver getExceptionHandlerExceptionResolver() {
        return exceptionHandlerExceptionResolver;
    }

    public List<Object> getExceptionHandler() {
        return exceptionHandler;
    }
}
