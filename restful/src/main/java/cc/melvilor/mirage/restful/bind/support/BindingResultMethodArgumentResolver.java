/*
 * Supplies handler parameters of type BindingResult or any subtype. The value comes from
 * BindingResultUtil, keyed by the request context and the parameter. It is whatever validation
 * outcome an earlier step stored there, and this resolver never fails or computes anything itself.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HandleMethodArgumentResolver;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.restful.bind.validation.BindingResult;
import cc.melvilor.mirage.restful.util.BindingResultUtil;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * 解析 {@link BindingResult} 参数：紧挨着的前一个被校验参数的校验结果
 */
public class BindingResultMethodArgumentResolver implements HandleMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return BindingResult.class.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Future<Object> resolveArgument(HttpRequest request, MethodParameter parameter, @Nullable WebDataBinderFactory binderFactory) {
        // The future always succeeds, even when the lookup finds nothing; the binder factory is
        // not used.
        return Future.succeededFuture(BindingResultUtil.getBindingResult(request.context(), parameter));
    }

}
