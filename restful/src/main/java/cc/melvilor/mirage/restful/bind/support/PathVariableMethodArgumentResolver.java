/*
 * Resolves handler parameters annotated with PathVariable from the request's path parameters.
 * supportsParameter filters the parameter, createNamedValueInfo builds its NamedValueInfo, and
 * resolveName reads the named path value into a completed future.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.annotation.PathVariable;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.charSequence.StrUtil;

import io.vertx.core.Future;

public class PathVariableMethodArgumentResolver extends AbstractNamedValueMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(PathVariable.class);
    }

    @Override
    protected NamedValueInfo createNamedValueInfo(MethodParameter parameter) {
        PathVariable ann = parameter.getParameterAnnotation(PathVariable.class);
        if (ann != null) {
            return new PathVariableNamedValueInfo(ann);
        } else {
            // Thrown when the parameter has no PathVariable annotation, which supportsParameter
            // would have reported first.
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
        String param = request.pathParam(name);
        // A blank value is not passed on: the future still succeeds, but with a null result.
        return !StrUtil.isBlank(param) ? Future.succeededFuture(param) : Future.succeededFuture();
    }

    private static class PathVariableNamedValueInfo extends NamedValueInfo {

        public PathVariableNamedValueInfo(PathVariable annotation) {
            // Only the annotation name is taken; the required flag is always true and the default
            // is always an empty string.
            super(annotation.name(), true, "");
        }

    }

}
