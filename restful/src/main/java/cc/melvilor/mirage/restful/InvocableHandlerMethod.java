/*
 * Invokes a handler method for a request. Arguments are resolved one after another into an array,
 * each taken from a provided argument of matching type or else from the resolver composite. The
 * method is then called reflectively, and its result, or any exception it throws, is turned into a
 * Future. The setters replace the default discoverer and resolvers.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.reflection.DefaultParameterNameDiscoverer;
import cc.melvilor.mirage.utils.reflection.ParameterNameDiscoverer;

import io.vertx.core.Future;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 可以为请求解析参数并反射调用的处理器方法：参数先按类型从提供的参数中取，否则依次交给参数解析器；
 * 方法返回的 {@link Future} 即调用结果
 */
public class InvocableHandlerMethod extends HandlerMethod {

    /**
     * 参数名发现器
     */
    protected ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    /**
     * 参数解析器
     */
    protected HandleMethodArgumentResolverComposite resolvers = new HandleMethodArgumentResolverComposite();

    public InvocableHandlerMethod(@NotNull Object handler, @NotNull Method method) {
        super(handler, method);
    }

    public InvocableHandlerMethod(@NotNull HandlerMethod handlerMethod) {
        super(handlerMethod);
    }

    /**
     * 解析参数并调用方法
     *
     * @param providedArgs 按类型匹配参数的现成参数
     */
    public Future<Object> invokeForRequest(@NotNull HttpRequest request, @Nullable WebDataBinderFactory binderFactory,
                                           Object... providedArgs) {
        MethodParameter[] parameters = getMethodParameters();
        Object[] args = new Object[parameters.length];
        // 按顺序解析，后面的参数（如 BindingResult）可以读取前面参数的结果
        Future<Void> resolved = Future.succeededFuture();
        for (int i = 0; i < parameters.length; i++) {
            // Copying i into index gives the lambda an effectively final value, so each step
            // stores its argument in its own slot.
            int index = i;
            MethodParameter parameter = parameters[i];
            parameter.initParameterNameDiscovery(parameterNameDiscoverer);
            // Each resolution starts only after the previous one completes. A failure skips the
            // remaining steps and doInvoke, so the returned future fails with that cause; with no
            // parameters, doInvoke gets an empty array.
            resolved = resolved.compose(v -> resolveArgument(request, binderFactory, parameter, providedArgs)
                    .map(arg -> {
                        args[index] = arg;
                        return null;
                    }));
        }
        return resolved.compose(v -> doInvoke(args));
    }

    private Future<Object> resolveArgument(HttpRequest request, @Nullable WebDataBinderFactory binderFactory,
                                           MethodParameter parameter, Object[] providedArgs) {
        for (Object providedArg : providedArgs) {
            // The first non-null provided argument that is an instance of the parameter type wins,
            // so a parameter typed Object takes the first non-null provided value.
            if (Objects.nonNull(providedArg) && parameter.getParameterType().isInstance(providedArg)) {
                return Future.succeededFuture(providedArg);
            }
        }
        // Without a supporting resolver the call fails rather than passing null.
        if (!resolvers.supportsParameter(parameter)) {
            return Future.failedFuture(new IllegalStateException("没有可以解析参数 [" + parameter.getParameterIndex()
                    + "] 的解析器，方法：" + this));
        }
        return resolvers.resolveArgument(request, parameter, binderFactory);
    }

    /**
     * 用解析好的参数调用方法，方法抛出的异常作为失败的结果
     */
    @SuppressWarnings("unchecked")
    protected Future<Object> doInvoke(Object[] args) {
        Method method = getMethod();
        try {
            method.setAccessible(true);
            // getBean must already hold an instance, e.g. one from createWithResolvedBean. A bean
            // name is not a valid target, so invoke throws IllegalArgumentException, which the
            // catch below reports as an IllegalStateException.
            Object result = method.invoke(getBean(), args);
            // A returned Future is passed through as it is; any other value, null included, is
            // wrapped in a succeeded future.
            return result instanceof Future ? (Future<Object>) result : Future.succeededFuture(result);
        } catch (InvocationTargetException e) {
            // Unwrapping the target exception lets exception handlers match the type that was
            // thrown, such as GreetingService's IllegalArgumentException, rather than
            // InvocationTargetException.
            return Future.failedFuture(e.getTargetException());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return Future.failedFuture(new IllegalStateException("调用处理器方法 " + this + " 失败", e));
        }
    }

    public void setParameterNameDiscoverer(@NotNull ParameterNameDiscoverer parameterNameDiscoverer) {
        this.parameterNameDiscoverer = parameterNameDiscoverer;
    }

    public void setHandlerMethodArgumentResolvers(@NotNull HandleMethodArgumentResolverComposite resolvers) {
        this.resolvers = resolvers;
    }

}
