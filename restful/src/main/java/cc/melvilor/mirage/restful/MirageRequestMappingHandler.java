/*
 * Builds the request-processing pipeline for annotated controller beans. On init it picks a type
 * converter and scans every bean in the application context for controllers, controller advice,
 * interceptors and configurer beans. Each configurer then adds to the shared lists before the
 * defaults are appended, so configurer entries sit ahead of the defaults. It then assembles
 * composites for interceptors, argument resolvers, return value handlers and exception resolvers,
 * plus a binding initializer with validator and type converter, and hands them to the superclass
 * setters. Scanned controllers are registered by bean name, so their HandlerMethod instances are
 * built against the context.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.bean.BeanFactory;
import cc.melvilor.mirage.core.ApplicationContext;
import cc.melvilor.mirage.restful.bind.ConfigurableWebBindingInitializer;
import cc.melvilor.mirage.restful.bind.annotation.Controller;
import cc.melvilor.mirage.restful.bind.annotation.ControllerAdvice;
import cc.melvilor.mirage.restful.bind.annotation.WebInterceptor;
import cc.melvilor.mirage.restful.bind.converter.json.JacksonHttpMessageConverter;
import cc.melvilor.mirage.restful.bind.support.BindingResultMethodArgumentResolver;
import cc.melvilor.mirage.restful.bind.support.BufferHandleMethodReturnValueHandler;
import cc.melvilor.mirage.restful.bind.support.FreeMarkerTemplateExceptionHandler;
import cc.melvilor.mirage.restful.bind.support.MultipartFileUploadArgumentResolver;
import cc.melvilor.mirage.restful.bind.support.PathVariableMethodArgumentResolver;
import cc.melvilor.mirage.restful.bind.support.QueryParamsAndFormAttributesMethodArgumentResolver;
import cc.melvilor.mirage.restful.bind.support.RequestHeaderMethodArgumentResolver;
import cc.melvilor.mirage.restful.bind.support.RequestResponseBodyMethodProcessor;
import cc.melvilor.mirage.restful.bind.validation.SmartValidator;
import cc.melvilor.mirage.restful.bind.validation.SmartValidatorImpl;
import cc.melvilor.mirage.restful.http.HttpMessageConverter;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.charSequence.StrUtil;
import cc.melvilor.mirage.utils.converter.ConversionRegistry;
import cc.melvilor.mirage.utils.converter.TypeConverterSupport;
import cc.melvilor.mirage.utils.converter.TypeConverterSupportImpl;
import cc.melvilor.mirage.utils.reflection.ParameterNameDiscoverer;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import io.vertx.core.Vertx;
import io.vertx.core.json.jackson.DatabindCodec;
import io.vertx.ext.web.templ.freemarker.FreeMarkerTemplateEngine;

import jakarta.validation.Validation;
import jakarta.validation.ValidatorFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.validator.HibernateValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Bean} 类型的请求处理器的映射
 *
 */
public class MirageRequestMappingHandler extends VertxRouterRequestMappingMappingRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(MirageRequestMappingHandler.class);

    /**
     * http 消息转换器
     */
    private final List<HttpMessageConverter<?>> httpMessageConverters;

    /**
     * 拦截器
     */
    private final List<InterceptorMappingInfo> interceptorMappings;

    /**
     * 异常处理解析器
     */
    private final List<HandlerExceptionResolver> exceptionResolvers;

    /**
     * mvc 配置
     */
    private final List<MirageRestfulConfigurer> webMvcConfigurers = new ArrayList<>();

    /**
     * 异常处理器异常解析器
     */
    private final ExceptionHandlerExceptionResolver exceptionHandlerExceptionResolver;

    /**
     * 异常处理器
     */
    private final List<Object> exceptionHandler = new ArrayList<>();

    /**
     * Passed to every default hook so subclasses can build Vert.x-bound components, as
     * defaultExceptionResolvers does for the FreeMarker engine.
     */
    private final Vertx vertx;

    /**
     * 验证器
     */
    @Nullable
    private SmartValidator validator;

    /**
     * 类型转换器
     */
    private TypeConverterSupport typeConverterSupport;

    /**
     * Only creates empty collections; nothing is registered until init() runs, so the getters
     * return empty lists before that.
     */
    public MirageRequestMappingHandler(Vertx vertx, ParameterNameDiscoverer parameterNameDiscoverer) {
        super(parameterNameDiscoverer);
        this.vertx = vertx;
        this.httpMessageConverters = new ArrayList<>();
        this.interceptorMappings = new ArrayList<>();
        this.exceptionResolvers = new ArrayList<>();
        this.exceptionHandlerExceptionResolver = new ExceptionHandlerExceptionResolver();
    }

    /**
     * 设置验证器
     *
     * @param validator 验证器
     */
    public void setValidator(@Nullable SmartValidator validator) {
        // Takes effect only if set before init(); if it is still null there, initialization falls
        // back to defaultValidator.
        this.validator = validator;
    }


    /**
     * 注册默认的类型转换类
     *
     * @param vertx              vertx
     * @param conversionRegistry 类型转换类的注册
     */
    protected void defaultConversionRegistry(@NotNull Vertx vertx, @NotNull ConversionRegistry conversionRegistry) {
    }

    /**
     * 注册默认的异常解析器
     *
     * @param vertx              vertx
     * @param exceptionResolvers exceptionResolvers
     */
    protected void defaultExceptionResolvers(@NotNull Vertx vertx, @NotNull List<HandlerExceptionResolver> exceptionResolvers) {
        // Runs after the ExceptionHandlerExceptionResolver has been appended in
        // buildExceptionResolvers, so this template handler comes after it in the list.
        exceptionResolvers.add(new FreeMarkerTemplateExceptionHandler(FreeMarkerTemplateEngine.create(vertx)));
    }

    /**
     * 注册默认的拦截器
     *
     * @param vertx            vertx
     * @param interceptorMappings 拦截器
     */
    protected void defaultInterceptorMappings(@NotNull Vertx vertx, @NotNull List<InterceptorMappingInfo> interceptorMappings) {
    }

    /**
     * 注册默认的 http 消息转换器
     *
     * @param vertx                vertx
     * @param httpMessageConverters httpMessageConverters
     */
    protected void defaultHttpMessageConverters(@NotNull Vertx vertx, @NotNull List<HttpMessageConverter<?>> httpMessageConverters) {
        // Appended after any converters registered by configurers, so this JSON converter is last
        // in the list given to the body processor.
        httpMessageConverters.add(new JacksonHttpMessageConverter());
    }

    /**
     * 创建请求绑定初始化
     *
     * @param vertx vertx
     * @return 请求绑定初始化
     */
    protected ConfigurableWebBindingInitializer createWebBindingInitializer(Vertx vertx) {
        // Subclasses may return a customized initializer, but initRequestMappingRequestHandler
        // sets its validator and type converter afterwards, replacing what it had.
        return new ConfigurableWebBindingInitializer();
    }

    /**
     * 默认异常处理程序异常解析器
     *
     * @param vertx             vertx
     * @param exceptionResolver 异常解析器
     */
    protected void defaultExceptionHandlerExceptionResolver(@NotNull Vertx vertx, @NotNull ExceptionHandlerExceptionResolver exceptionResolver) {
    }

    /**
     * 默认的方法返回值处理器
     *
     * @param vertx                      vertx
     * @param returnValueHandlerComposite 方法返回值处理器组合
     */
    protected void defaultMethodReturnValueHandler(@NotNull Vertx vertx, @NotNull HandleMethodReturnValueHandlerComposite returnValueHandlerComposite) {
        // Follows the RequestResponseBodyMethodProcessor that initRequestMappingRequestHandler
        // adds first.
        returnValueHandlerComposite.addHandler(new BufferHandleMethodReturnValueHandler());
    }

    /**
     * 默认的方法参数解析器
     *
     * @param vertx vertx
     * @param handleMethodArgumentResolverComposite 方法参数解析器组合
     */
    protected void defaultMethodArgumentResolver(@NotNull Vertx vertx, @NotNull HandleMethodArgumentResolverComposite handleMethodArgumentResolverComposite) {
        // Each resolver is appended after the body processor already in the composite; the query
        // and form resolver gets the Jackson mapper used by Vert.x's JSON codec.
        handleMethodArgumentResolverComposite.addResolver(new QueryParamsAndFormAttributesMethodArgumentResolver(DatabindCodec.mapper()));
        handleMethodArgumentResolverComposite.addResolver(new PathVariableMethodArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new RequestHeaderMethodArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new MultipartFileUploadArgumentResolver());
        handleMethodArgumentResolverComposite.addResolver(new BindingResultMethodArgumentResolver());
    }

    /**
     * 默认的验证器
     *
     * @param vertx vertx
     * @return 验证器
     */
    protected SmartValidator defaultValidator(@NotNull Vertx vertx) {
        // failFast(false) makes validation collect every constraint violation instead of stopping
        // at the first one. The factory stays open, since the validator is used for every request.
        ValidatorFactory validatorFactory = Validation.byProvider(HibernateValidator.class).configure().failFast(false).buildValidatorFactory();
        // Wrapped so the binding initializer receives a SmartValidator.
        return new SmartValidatorImpl(validatorFactory.getValidator());
    }

    /**
     * 默认的类型转换
     *
     * @param vertx vertx
     * @return 类型转换
     */
    protected TypeConverterSupport defaultTypeConverter(@NotNull Vertx vertx) {
        // A TypeConverterSupport bean in the context wins over the built-in one; with no context
        // or no such bean a new TypeConverterSupportImpl is made.
        BeanFactory beanFactory = obtainApplicationContext();
        if (Objects.nonNull(beanFactory) && beanFactory.containsBean(TypeConverterSupport.class)) {
            return beanFactory.getBean(TypeConverterSupport.class);
        }

        return new TypeConverterSupportImpl();
    }

    @Override
    public void init() {
        // Each call scans the beans again and appends to the same lists, so a second call would
        // add duplicate entries.
        initRequestMappingRequestHandler();
    }

    /**
     * 初始化 Web 请求处理器
     */
    protected void initRequestMappingRequestHandler() {
        // A converter given through setTypeConverterSupport is kept and only a null one is
        // replaced; this must happen before the configurers run, because registryConversion
        // receives it.
        if (Objects.isNull(typeConverterSupport)) {
            this.typeConverterSupport = defaultTypeConverter(vertx);
        }

        // 处理处理器
        processHandler();

        // 通过可配置实现的方式注册对应的参数
        webMvcConfigurers.forEach(webMvcConfigurer -> {
            // Configurers run in bean scan order, each seeing the lists as earlier ones left them;
            // no defaults have been added yet at this point.
            webMvcConfigurer.registerHttpMessageConverter(httpMessageConverters);
            webMvcConfigurer.registerExceptionResolver(exceptionResolvers);
            webMvcConfigurer.registerExceptionHandler(exceptionHandler);
            webMvcConfigurer.registerHandlerInterceptor(interceptorMappings);
            // Passing the converter as a ConversionRegistry lets configurers add conversions to
            // the same instance that the binding initializer later receives.
            webMvcConfigurer.registryConversion(typeConverterSupport);
        });

        // 注册默认的 http 转换器
        defaultHttpMessageConverters(vertx, httpMessageConverters);
        // One processor instance serves as both argument resolver and return value handler; it is
        // built after the default converters are appended, so it is handed the full list.
        RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor = new RequestResponseBodyMethodProcessor(httpMessageConverters);

        // 注册默认的拦截器
        defaultInterceptorMappings(vertx, interceptorMappings);
        HandlerInterceptorComposite interceptorComposite = new HandlerInterceptorComposite();
        // The composite gets the whole mapping list: annotation-detected entries first, then
        // configurer entries, then defaults.
        interceptorComposite.addInterceptor(interceptorMappings);

        // 注册默认的参数解析器
        HandleMethodArgumentResolverComposite handleMethodArgumentResolverComposite = new HandleMethodArgumentResolverComposite();
        // The body processor is added first, ahead of the query, path, header, upload and
        // binding-result resolvers.
        handleMethodArgumentResolverComposite.addResolver(requestResponseBodyMethodProcessor);
        defaultMethodArgumentResolver(vertx, handleMethodArgumentResolverComposite);

        // 注册默认的请求绑定初始化
        ConfigurableWebBindingInitializer webBindingInitializer = createWebBindingInitializer(vertx);
        // Only a validator not set through setValidator is replaced by the Hibernate-backed
        // default.
        if (Objects.isNull(validator)) {
            validator = defaultValidator(vertx);
        }
        webBindingInitializer.setValidator(validator);
        webBindingInitializer.setTypeConverter(typeConverterSupport);
        // Runs after the configurers, so default conversions are added to the same registry after
        // theirs.
        defaultConversionRegistry(vertx, typeConverterSupport);

        // 注册默认的方法返回处理器
        HandleMethodReturnValueHandlerComposite handleMethodReturnValueHandlerComposite = new HandleMethodReturnValueHandlerComposite();
        handleMethodReturnValueHandlerComposite.addHandler(requestResponseBodyMethodProcessor);
        defaultMethodReturnValueHandler(vertx, handleMethodReturnValueHandlerComposite);

        // 注册默认的异常解析器
        HandlerExceptionResolverComposite exceptionResolverComposite = new HandlerExceptionResolverComposite();
        // buildExceptionResolvers appends the annotation-based resolver and the defaults after
        // anything the configurers registered.
        exceptionResolverComposite.addExceptionResolvers(buildExceptionResolvers(vertx));

        // 注册需要使用的组件
        setInterceptorComposite(interceptorComposite);
        setArgumentResolverComposite(handleMethodArgumentResolverComposite);
        setReturnValueHandlerComposite(handleMethodReturnValueHandlerComposite);
        setExceptionResolverComposite(exceptionResolverComposite);
        setWebBindingInitializer(webBindingInitializer);
    }

    /**
     * 处理处理器
     */
    protected void processHandler() {
        // With no context there is nothing to scan; this early return also keeps getCandidateBeans
        // from throwing.
        ApplicationContext applicationContext = obtainApplicationContext();
        if (Objects.isNull(applicationContext)) return;

        // One bean can match several branches, for example a controller that also implements
        // HandlerInterceptor is registered both ways.
        for (Map.Entry<String, Class<?>> entry : getCandidateBeans().entrySet()) {
            String beanName = entry.getKey();
            Class<?> beanType = entry.getValue();
            // A null type cannot be tested, so that bean is skipped.
            if (beanType == null) {
                continue;
            }
            if (isHandler(beanType)) {
                // Passing the bean name rather than an instance makes the registered handler
                // methods context-based; see createHandlerMethod.
                detectHandlerMethods(beanName);
            }

            if (isHandlerAdvice(beanType)) {
                detectHandlerAdviceMethods(beanName);
            }

            if (HandlerInterceptor.class.isAssignableFrom(beanType)) {
                // Implementing HandlerInterceptor is not enough, because detectHandlerInterceptors
                // also requires a WebInterceptor annotation.
                detectHandlerInterceptors(beanName, applicationContext);
            }

            if (MirageRestfulConfigurer.class.isAssignableFrom(beanType)) {
                // The bean is fetched now so its registration callbacks can run later in
                // initRequestMappingRequestHandler.
                webMvcConfigurers.add((MirageRestfulConfigurer) applicationContext.getBean(beanName));
            }
        }

    }

    /**
     * 确定指定的 bean 是否是处理器
     *
     * @param beanType bean 类型
     * @return 如果是处理器，则为 true，否则为 false
     */
    protected boolean isHandler(Class<?> beanType) {
        return AnnotatedElementUtils.hasAnnotation(beanType, Controller.class);
    }

    /**
     * 确定指定的 bean 是否是处理器建议
     *
     * @param beanType bean 类型
     * @return 如果是处理器建议，则为 true，否则为 false
     */
    protected boolean isHandlerAdvice(Class<?> beanType) {
        return AnnotatedElementUtils.hasAnnotation(beanType, ControllerAdvice.class);
    }


    /**
     * 扫描给定的处理程序实例中的{@linkplain #getMappingInfoForMethod 映射方法}，
     * 以检测处理程序方法并注册它们。
     *
     * @param handler 处理程序 bean 的名称或处理程序实例
     */
    public void detectHandlerMethods(Object handler) {
        Class<?> handlerType;
        // Accepts either a bean name, resolved to its type through the context, or an instance,
        // whose runtime class is used.
        if (handler instanceof String) {
            // A bean name cannot be resolved without a context, so nothing is registered.
            if (obtainApplicationContext() == null) return;
            handlerType = obtainApplicationContext().getBeanType((String) handler);
        } else {
            handlerType = handler.getClass();
        }

        // The type is checked again, so direct calls with a non-controller object do nothing.
        if (handlerType != null && isHandler(handlerType)) {
            Map<Method, RequestMappingInfo> methods = new HashMap<>();
            // Methods with null mapping info are left out; any exception while building the info
            // is rethrown as IllegalStateException naming the class and method, which stops the
            // scan.
            for (Method method : ReflectUtil.getMethods(handlerType)) {
                try {
                    RequestMappingInfo mappingInfoForMethod = getMappingInfoForMethod(method, handlerType);
                    if (Objects.nonNull(mappingInfoForMethod)) {
                        methods.put(method, mappingInfoForMethod);
                    }
                } catch (Throwable ex) {
                    throw new IllegalStateException("处理程序类[" + handlerType.getName() + "]的无效映射方法:  " + method, ex);
                }
            }

            // The mapping summary is built only when trace logging is on.
            if (log.isTraceEnabled()) {
                log.trace(formatMappings(handlerType, methods));
            }
            // The original argument is registered, so a bean name stays a name and an instance
            // stays an instance; iterating a HashMap means the registration order is not the
            // declaration order.
            methods.forEach((mappedMethod, mapping) -> registerHandlerMethod(handler, mappedMethod, mapping));
        }
    }

    /**
     * 扫描给定的异常拦截器实例中的处理程序方法，并将它们与异常解析器建立映射关系
     *
     * @param handlerAdvice 处理器建议
     */
    protected void detectHandlerAdviceMethods(Object handlerAdvice) {
        Object handlerAdviceBean = handlerAdvice;
        // A bean name is turned into the bean instance, because the resolver registers the object
        // and not its type.
        if (handlerAdvice instanceof String) {
            if (obtainApplicationContext() == null) return;
            handlerAdviceBean = obtainApplicationContext().getBean((String) handlerAdvice);
        }
        // The advice annotation is checked on the instance's runtime class, not on the type from
        // the bean scan.
        Class<?> handlerAdviceType = handlerAdviceBean.getClass();
        if (!isHandlerAdvice(handlerAdviceType)) return;

        exceptionHandlerExceptionResolver.registerExceptionHandler(handlerAdviceBean);
    }

    /**
     * 检测拦截器信息
     *
     * @param beanName           bean名称
     * @param applicationContext 应用上下文
     */
    protected void detectHandlerInterceptors(String beanName, @NotNull ApplicationContext applicationContext) {
        // The annotation is looked up through the context by bean name; a HandlerInterceptor bean
        // without it is ignored.
        WebInterceptor webInterceptor = applicationContext.findAnnotationOnBean(beanName, WebInterceptor.class);
        if (webInterceptor == null) return;

        // A blank interceptorName falls back to the bean name, so an unnamed annotation on bean
        // authInterceptor yields the name authInterceptor; patterns and order are copied from the
        // annotation.
        interceptorMappings.add(InterceptorMappingInfo.builder()
                .interceptorName(StrUtil.isBlank(webInterceptor.interceptorName()) ? beanName : webInterceptor.interceptorName())
                .includePatterns(webInterceptor.includePatterns())
                .excludePatterns(webInterceptor.excludePatterns())
                .handler((HandlerInterceptor) applicationContext.getBean(beanName))
                .order(webInterceptor.order()).build());
    }

    /**
     * 创建HandlerMethod
     *
     * @param handler HandlerBean
     * @param method  执行方法
     * @return HandlerMethod
     */
    @Override
    protected HandlerMethod createHandlerMethod(Object handler, Method method) {
        // A bean-name handler needs the context, because its HandlerMethod is built from the name
        // and the context; instances go to the superclass.
        if (handler instanceof String) {
            ApplicationContext applicationContext = obtainApplicationContext();
            if (Objects.isNull(applicationContext))
                throw new IllegalArgumentException("应用上下文为空，无法创建基于应用上下文的 HandlerMethod！");

            return new HandlerMethod((String) handler, applicationContext, method);
        }

        return super.createHandlerMethod(handler, method);
    }

    /**
     * 获取候选Bean
     *
     * @return bean
     */
    protected Map<String, Class<?>> getCandidateBeans() {
        // Unlike processHandler, this fails with IllegalArgumentException when there is no
        // context.
        ApplicationContext applicationContext = obtainApplicationContext();
        if (Objects.isNull(applicationContext))
            throw new IllegalArgumentException("应用上下文为空，无法解析处理器！");

        // Asking for Object.class yields every bean name mapped to its type; processHandler still
        // guards against a null type.
        return applicationContext.getBeanClassForType(Object.class);
    }


    /**
     * 构建异常解析器
     *
     * @param vertx vertx
     * @return 异常解析器
     */
    protected List<HandlerExceptionResolver> buildExceptionResolvers(Vertx vertx) {
        // Handlers from configurers are registered on the shared resolver after the advice beans
        // found during the scan and before the subclass defaults.
        exceptionHandler.forEach(exceptionHandlerExceptionResolver::registerExceptionHandler);
        defaultExceptionHandlerExceptionResolver(vertx, exceptionHandlerExceptionResolver);
        // The annotation-based resolver comes after the configurer resolvers and before the
        // defaultExceptionResolvers entries.
        exceptionResolvers.add(exceptionHandlerExceptionResolver);
        defaultExceptionResolvers(vertx, exceptionResolvers);
        // Returns the field itself, not a copy.
        return exceptionResolvers;
    }

    public List<HttpMessageConverter<?>> getHttpMessageConverters() {
        // Returns the live list; converters added here before init() are kept and come ahead of
        // the defaults.
        return httpMessageConverters;
    }

    public List<InterceptorMappingInfo> getInterceptorMappings() {
        return interceptorMappings;
    }

    public List<HandlerExceptionResolver> getExceptionResolvers() {
        return exceptionResolvers;
    }

    public List<MirageRestfulConfigurer> getWebMvcConfigurers() {
        return webMvcConfigurers;
    }

    public ExceptionHandlerExceptionResolver getExceptionHandlerExceptionResolver() {
        return exceptionHandlerExceptionResolver;
    }

    public List<Object> getExceptionHandler() {
        return exceptionHandler;
    }

    @Nullable
    public SmartValidator getValidator() {
        return validator;
    }

    /**
     * Must be called before init(); otherwise defaultTypeConverter fills the field, and a later
     * call no longer reaches the binding initializer.
     */
    public void setTypeConverterSupport(TypeConverterSupport typeConverterSupport) {
        this.typeConverterSupport = typeConverterSupport;
    }

    public TypeConverterSupport getTypeConverterSupport() {
        return typeConverterSupport;
    }

}
