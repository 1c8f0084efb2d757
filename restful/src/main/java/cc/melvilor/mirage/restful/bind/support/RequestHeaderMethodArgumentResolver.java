/*
 * Resolves parameters annotated with RequestHeader from the request headers, in the same flow as
 * the other named-value resolvers. supportsParameter filters the parameter, createNamedValueInfo
 * copies the name, required flag and default from the annotation, and resolveName returns the
 * value as an already completed future.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.annotation.RequestHeader;
import cc.melvilor.mirage.restful.http.HttpHeaderMap;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;
import io.vertx.core.MultiMap;

import java.util.List;

/**
 * 从请求头信息的数值中获取的方法参数。
 */
public class RequestHeaderMethodArgumentResolver extends AbstractNamedValueMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RequestHeader.class);
    }

    @Override
    protected NamedValueInfo createNamedValueInfo(MethodParameter parameter) {
        RequestHeader ann = parameter.getParameterAnnotation(RequestHeader.class);
        if (ann != null) {
            return new HeaderNamedValueInfo(ann);
        } else {
            // Thrown when no RequestHeader annotation is present, that is when supportsParameter
            // was skipped or returned false.
            throw new IllegalStateException("不支持处理当前方法，请先执行 supportsParameter 方法进行判断：" +
                    Utils.methodDescription(parameter.getDeclaringClass(), parameter.getMethod()));
        }
    }

    @Override
    protected String resolveStringValue(String value) {
        return value;
    }

    @Override
    protected Future<Object> resolveName(String name, MethodParameter parameter, HttpRequest request) {
        HttpHeaderMap headers = request.headers();
        Class<?> parameterType = parameter.getParameterType();
        // The declared parameter type picks the shape. A MultiMap-typed parameter gets the whole
        // header map and ignores name, a List gets every value of that header via getAll, and any
        // other type gets the single value from get.
        if (MultiMap.class.isAssignableFrom(parameterType)) {
            return Future.succeededFuture(headers);
        } else if (List.class.isAssignableFrom(parameterType)) {
            return Future.succeededFuture(headers.getAll(name));
        } else {
            return Future.succeededFuture(headers.get(name));
        }
    }

    private static class HeaderNamedValueInfo extends NamedValueInfo {

        public HeaderNamedValueInfo(RequestHeader annotation) {
            super(annotation.name(), annotation.required(), annotation.defaultValue());
        }

    }

}
