/*
 * Resolves parameters annotated with QueryParam or FormAttribute from the query string or the form
 * attributes. The annotation present picks the source, and the declared parameter type picks the
 * shape of the value. supportsParameter filters, createNamedValueInfo copies the name, required
 * flag and default from the annotation, and resolveName returns an already completed future.
 */
package cc.melvilor.mirage.web.bind.support;

import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.web.HttpRequest;
import cc.melvilor.mirage.web.bind.annotation.FormAttribute;
import cc.melvilor.mirage.web.bind.annotation.QueryParam;

import io.vertx.core.Future;
import io.vertx.core.MultiMap;
import io.vertx.core.json.jackson.DatabindCodec;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.core.MethodParameter;

/**
 * url 地址参数处理器和表单属性，支持 {@link MultiMap} 类型处理
 */
public class QueryParamsAndFormAttributesMethodArgumentResolver extends AbstractNamedValueMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(QueryParam.class) ||
                parameter.hasParameterAnnotation(FormAttribute.class);
    }

    @Override
    protected NamedValueInfo createNamedValueInfo(MethodParameter parameter) {
        // QueryParam is checked first, so a parameter carrying both annotations is treated as a
        // query parameter; resolveName makes the same choice through isQueryParam.
        QueryParam queryParam = parameter.getParameterAnnotation(QueryParam.class);
        if (queryParam != null) {
            return new QueryParamsAndFormAttributesNamedValueInfo(queryParam);
        }

        FormAttribute formAttribute = parameter.getParameterAnnotation(FormAttribute.class);
        if (formAttribute != null) {
            return new QueryParamsAndFormAttributesNamedValueInfo(formAttribute);
        }

        throw new IllegalStateException("不支持处理当前方法，请先执行 supportsParameter 方法进行判断：" +
                Utils.methodDescription(parameter.getDeclaringClass(), parameter.getMethod()));
    }

    @Override
    protected String resolveStringValue(String value) {
        return value;
    }

    @Override
    protected Future<Object> resolveName(String name, MethodParameter parameter, HttpRequest request) {
        Object arg;
        Class<?> parameterType = parameter.getParameterType();
        boolean isQueryParam = parameter.hasParameterAnnotation(QueryParam.class);

        // Branch order matters: the whole MultiMap first, then multi-valued targets, then simple
        // scalars, then everything else. For example, an int[] parameter has a simple component
        // type, so it receives all values of name, as from queryParams(name).
        if (MultiMap.class.isAssignableFrom(parameterType)) {
            arg = isQueryParam ? request.queryParams() : request.formAttributes();
        } else if (List.class.isAssignableFrom(parameterType) ||
                (parameterType.isArray() && BeanUtils.isSimpleValueType(parameterType.getComponentType()))) {
            arg = isQueryParam ? request.queryParams(name) : request.formAttributes(name);
        } else if (BeanUtils.isSimpleValueType(parameterType)) {
            arg = isQueryParam ? request.queryParam(name) : request.formAttribute(name);
        } else {
            // Any other type gets the whole query or form map converted by the Jackson mapper into
            // the parameter type, and name is not used. An array of non-simple elements also lands
            // here.
            arg = DatabindCodec.mapper().convertValue(isQueryParam ? request.queryParams() : request.formAttributes(), parameterType);
        }

        return Future.succeededFuture(arg);
    }

    private static class QueryParamsAndFormAttributesNamedValueInfo extends NamedValueInfo {

        public QueryParamsAndFormAttributesNamedValueInfo(QueryParam annotation) {
            super(annotation.name(), annotation.required(), annotation.defaultValue());
        }

        public QueryParamsAndFormAttributesNamedValueInfo(FormAttribute annotation) {
            super(annotation.name(), annotation.required(), annotation.defaultValue());
        }

    }

}
