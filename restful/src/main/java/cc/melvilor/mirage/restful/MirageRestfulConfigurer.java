package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.http.HttpMessageConverter;
import cc.melvilor.mirage.utils.converter.ConversionRegistry;

import java.util.List;

/**
 * 由应用的 bean 实现，向 {@link MirageRequestMappingHandler} 注册消息转换器、异常解析器、异常处理器、拦截器与类型转换，
 * 注册的内容排在默认内容之前
 */
public interface MirageRestfulConfigurer {

    /**
     * 注册 http 消息转换器
     */
    default void registerHttpMessageConverter(List<HttpMessageConverter<?>> httpMessageConverters) {
    }

    /**
     * 注册异常解析器
     */
    default void registerExceptionResolver(List<HandlerExceptionResolver> exceptionResolvers) {
    }

    /**
     * 注册含有 {@link cc.melvilor.mirage.restful.bind.annotation.ExceptionHandler} 方法的异常处理器
     */
    default void registerExceptionHandler(List<Object> exceptionHandlers) {
    }

    /**
     * 注册拦截器
     */
    default void registerHandlerInterceptor(List<InterceptorMappingInfo> interceptorMappings) {
    }

    /**
     * 注册类型转换
     */
    default void registryConversion(ConversionRegistry conversionRegistry) {
    }

}
