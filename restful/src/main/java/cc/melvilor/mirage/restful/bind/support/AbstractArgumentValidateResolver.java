/*
 * Finishes an argument after a subclass has resolved it. handleResolvedValue validates through the
 * binder when one is given, and fails the returned future with MethodArgumentNotValidException
 * when errors exist and BindingResultUtil says they must be raised. Otherwise it passes the value
 * through adaptArgumentIfNecessary, which wraps it for Optional parameters. validateIfApplicable,
 * adaptArgumentIfNecessary and isBindExceptionRequired are protected hooks a subclass can
 * override. Validation errors come back as a failed Future instead of being thrown.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.WebDataBinder;
import cc.melvilor.mirage.restful.bind.validation.Validated;
import cc.melvilor.mirage.restful.exception.MethodArgumentNotValidException;
import cc.melvilor.mirage.restful.util.BindingResultUtil;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 参数解析器实现类
 *
 * @see AbstractNamedValueMethodArgumentResolver
 */
public abstract class AbstractArgumentValidateResolver {

    /**
     * 成功解析参数后的进行处理
     *
     * @param arg
     *            已解析完成的参数值
     * @param name
     *            实际接收参数名称
     * @param binder
     *            参数绑定器
     * @param parameter
     *            调用的方法参数
     * @param request
     *            本次请求信息
     * @return 经过处理完成后的参数值
     */
    protected Future<Object> handleResolvedValue(@Nullable Object arg,
                                                 @Nullable String name,
                                                 @Nullable WebDataBinder binder,
                                                 @NotNull MethodParameter parameter,
                                                 @NotNull HttpRequest request) {

        // Without a binder both validation and the error check are skipped, and the value goes
        // straight to adaptation.
        if (Objects.nonNull(binder)) {
            // 校验参数
            validateIfApplicable(binder, parameter);
            // Both tests must pass: when the helper decides no exception is required, a value with
            // binding errors is still returned as a success.
            if (isBindExceptionRequired(request, binder,parameter) && binder.hasErrors()) {
                // 需要抛出异常，抛出异常
                return Future.failedFuture(new MethodArgumentNotValidException(parameter, binder.getBindingResult()));
            }
        }

        // Wrapping comes after validation, so validation never sees an Optional.
        arg = adaptArgumentIfNecessary(arg, parameter);
        return Future.succeededFuture(arg);
    }

    /**
     * 如有必要的话，对参数进行适配，不同解析器可能特别处理，比如 {@link Optional}
     *
     * @param arg
     *            已解析完成的参数值
     * @param parameter
     *            调用的方法参数
     * @return 处理完后的参数
     */
    @Nullable
    protected Object adaptArgumentIfNecessary(@Nullable Object arg, @NotNull MethodParameter parameter) {
        // Only null, an empty Collection or an empty Object[] becomes Optional.empty(). An empty
        // String "" or an int[0] (not an Object[]) is wrapped as Optional.of(...). An empty list
        // gives Optional.empty(), and "5" gives Optional.of("5").
        if (parameter.getParameterType() == Optional.class) {
            if (arg == null || (arg instanceof Collection && ((Collection<?>) arg).isEmpty())
                || (arg instanceof Object[] && ((Object[]) arg).length == 0)) {
                return Optional.empty();
            } else {
                return Optional.of(arg);
            }
        }
        return arg;
    }

    /**
     * 数据如有必要进行校验
     *
     * @param binder
     *            参数绑定工厂
     * @param parameter
     *            方法参数信息
     */
    protected void validateIfApplicable(@NotNull WebDataBinder binder, @NotNull MethodParameter parameter) {
        // When Validated is present, the loop breaks on its first pass, so the parameter only
        // needs at least one annotation. A parameter with no annotations is never validated. Valid
        // is matched by its name, so the jakarta.validation class need not be on the classpath.
        // With Valid alone the hints are an empty array, and with Validated they are its value()
        // groups.
        Validated validatedAnn = parameter.getParameterAnnotation(Validated.class);
        Annotation[] annotations = parameter.getParameterAnnotations();
        for (Annotation ann : annotations) {
            if (validatedAnn != null || ann.annotationType().getCanonicalName().equals("jakarta.validation.Valid")) {
                Class<?>[] hints = validatedAnn != null ? validatedAnn.value() : new Class<?>[0];
                binder.validate(hints);
                break;
            }
        }
    }

    /**
     * 是否有必要抛出绑定异常
     *
     * @param request
     *            当前请求对象
     * @param binder
     *            数据绑定器
     * @param parameter
     *            调用的参数信息
     */
    protected boolean isBindExceptionRequired(HttpRequest request,WebDataBinder binder, MethodParameter parameter) {
        // Delegating here lets a subclass override the decision for one resolver without changing
        // BindingResultUtil.
        return BindingResultUtil.isBindExceptionRequired(request,binder, parameter);
    }
}
