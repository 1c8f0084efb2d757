package cc.melvilor.mirage.restful.util;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.RoutingContext;
import cc.melvilor.mirage.restful.bind.WebDataBinder;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.restful.bind.validation.BindingResult;

import org.jetbrains.annotations.Nullable;

/**
 * {@link BindingResult} 增强工具支持
 *
 */
public class BindingResultUtil {

    /**
     * 判断是否需要抛出 {@link BindException} 异常，以此来提供后续配置的全局异常处理器
     *
     * @param request   http请求
     * @param binder    数据绑定器
     * @param parameter 参数
     * @return 是否真的需要抛出 {@link BindException} 异常
     */
    public static boolean isBindExceptionRequired(HttpRequest request, WebDataBinder binder, MethodParameter parameter) {
        int i = parameter.getParameterIndex();
        Class<?>[] paramTypes = parameter.getExecutable().getParameterTypes();
        // A BindingResult only counts when it is declared immediately after this parameter; a last
        // parameter (i + 1 == length) never has one.
        boolean hasBindingResult = (paramTypes.length > (i + 1) && BindingResult.class.isAssignableFrom(paramTypes[i + 1]));
        // 绑定验证结果
        if (hasBindingResult) {
            bindBindingResult(request.context(), parameter, binder.getBindingResult());
        }
        // When the method declares a BindingResult, errors are handed to it and no BindException
        // is needed; otherwise the caller should throw.
        return !hasBindingResult;
    }

    /**
     * 将验证结果保存
     *
     * @param context       上下文数据
     * @param parameter     参数
     * @param bindingResult 数据验证结果
     */
    public static void bindBindingResult(RoutingContext context, MethodParameter parameter, BindingResult bindingResult) {
        int i = parameter.getParameterIndex();
        // The key uses the index of the following BindingResult parameter, so getBindingResult
        // called with that parameter finds it under its own index.
        context.put(BindingResult.MODEL_KEY_PREFIX + (i + 1), bindingResult);
    }

    /**
     * 获取指定的参数的 {@link BindingResult} 实例
     *
     * @param context   上下文数据
     * @param parameter 参数
     * @return 数据验证结果
     */
    @Nullable
    public static BindingResult getBindingResult(RoutingContext context, MethodParameter parameter) {
        int i = parameter.getParameterIndex();
        // Here the index is the BindingResult parameter's own index, matching the i + 1 key
        // written by bindBindingResult.
        Object attr = context.get(BindingResult.MODEL_KEY_PREFIX + i);
        if (attr != null && !(attr instanceof BindingResult)) {
            throw new IllegalStateException("BindingResult 属性的类型不是 BindingResult：" + attr);
        }
        // Returns null when nothing was stored for this index.
        return (BindingResult) attr;
    }


}
