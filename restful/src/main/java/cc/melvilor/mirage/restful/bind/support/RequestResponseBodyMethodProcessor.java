/*
 * Reads a request body into a controller parameter and writes a controller return value as the
 * response body, both through the inherited message-converter machinery. A parameter is handled
 * when it carries RequestBody, and a return value when its method or declaring class carries
 * ResponseBody. When reading, an Optional parameter is unwrapped to its inner type, and the body
 * is converted using the nested generic type. A missing body fails the future only when the
 * parameter is required. Otherwise the value, plus a binder when a factory is given, goes to
 * handleResolvedValue.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.AbstractMessageConverterMethodProcessor;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.bind.WebDataBinder;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.restful.bind.annotation.RequestBody;
import cc.melvilor.mirage.restful.bind.annotation.ResponseBody;
import cc.melvilor.mirage.restful.exception.HttpMessageNotReadableException;
import cc.melvilor.mirage.restful.http.HttpMessageConverter;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 无论是控制器方法参数标注了 {@link RequestBody}，或者控制器类或者方法上标注了 {@link ResponseBody} 那么进入此类控制报文体的消息转换器
 *
 */
public class RequestResponseBodyMethodProcessor extends AbstractMessageConverterMethodProcessor {

    /**
     * Create instance with a list of {@link HttpMessageConverter}s.
     *
     * @param messageConverters the converters to use
     */
    public RequestResponseBodyMethodProcessor(List<HttpMessageConverter<?>> messageConverters) {
        super(messageConverters);
    }


    @Override
    public boolean supportsParameter(@NotNull MethodParameter parameter) {
        // Only the parameter's own annotation counts, so a RequestBody placed anywhere else does
        // not make the parameter supported.
        return parameter.hasParameterAnnotation(RequestBody.class);
    }

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // Either location is enough: a ResponseBody on the containing class covers every handler
        // method in it, even when the method itself is not annotated.
        return AnnotatedElementUtils.hasAnnotation(returnType.getContainingClass(), ResponseBody.class) ||
                returnType.hasMethodAnnotation(ResponseBody.class);
    }

    @Override
    public Future<Buffer> handleReturnValue(HttpResponse response, MethodParameter returnType, Object returnValue) {
        // The buffer future produced by the inherited converter writing is returned unchanged to
        // the caller.
        return writeWithMessageConverters(returnValue, returnType, response);
    }

    @Override
    public Future<Object> resolveArgument(@NotNull HttpRequest request, @NotNull MethodParameter parameter,
                                          @Nullable WebDataBinderFactory binderFactory) {
        // For an Optional<Foo> parameter the nested view targets Foo, so converters read a Foo.
        // The name and the conversion use this nested view, while handleResolvedValue still
        // receives the original parameter.
        MethodParameter nestedParameter = parameter.nestedIfOptional();
        return readWithMessageConverters(request, nestedParameter)
                .compose(arg -> {
                    String name = nestedParameter.getParameterName();
                    // With no binder factory the binder stays null and handleResolvedValue is
                    // called with null, so binding and validation depend on that method accepting
                    // a missing binder.
                    WebDataBinder binder = null;
                    if (binderFactory != null) {
                        binder = binderFactory.createBinder(request, arg, name);
                    }
                    return handleResolvedValue(arg, name, binder, parameter, request);
                });
    }

    /**
     * 使用消息转换器读取
     *
     * @param request   请求上下文
     * @param parameter 读取所需的方法体参数
     * @return 读取到的参数
     */
    protected Future<?> readWithMessageConverters(HttpRequest request, MethodParameter parameter) {
        // Passing the nested generic type keeps type arguments, so a List<Foo> body is converted
        // with Foo known rather than as a raw List.
        Future<?> argFuture = readWithMessageConverters(request, parameter,
                parameter.getNestedGenericParameterType());
        return argFuture.compose(arg -> {
            // A null result only fails when checkRequired says so; otherwise null is passed on as
            // a successful argument.
            if (arg == null && checkRequired(parameter)) {
                return Future.failedFuture(
                        new HttpMessageNotReadableException("所需的请求主体丢失: " +
                                parameter.getExecutable().toGenericString(), request)
                );
            }
            return Future.succeededFuture(arg);
        });
    }

    /**
     * 检查它是否是所需的，以此来确保那些必须存在但是缺失的报文参数能够被正确抛出对应的异常
     *
     * @param parameter 参数体
     */
    protected boolean checkRequired(MethodParameter parameter) {
        RequestBody requestBody = parameter.getParameterAnnotation(RequestBody.class);
        // All three conditions must hold. For example, @RequestBody(required = true) on an
        // Optional<Foo> gives false because isOptional is true, so an empty body yields null
        // instead of HttpMessageNotReadableException.
        return (requestBody != null && requestBody.required() && !parameter.isOptional());
    }
}
