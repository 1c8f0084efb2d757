package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * http请求参数解析
 *
 */
public interface HandleMethodArgumentResolver {


    /**
     * 是否支持解析该参数
     *
     * @param parameter 方法参数
     * @return {@code true} 支持解析该参数 {@code false}不支持解析该参数
     */
    boolean supportsParameter(MethodParameter parameter);


    /**
     * 解析方法参数的值
     *
     * @param request           HTTP请求
     * @param parameter         method 参数
     * @param binderFactory     用于创建 WebDataBinder 实例的工厂
     */
    Future<Object> resolveArgument(HttpRequest request,
                                   MethodParameter parameter,
                                   @Nullable WebDataBinderFactory binderFactory);

}
