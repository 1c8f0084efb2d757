/*
 * Resolves exceptions raised during handling by invoking methods on registered exception-handler
 * beans. Registering a bean wraps it in an ExceptionHandlerMethodResolver, which is kept only if
 * it has exception mappings, in a list ordered by AnnotationOrderComparator. On an exception, the
 * resolvers are searched in that order and the first matching method is cached by exception class.
 * The original handler then invokes that method with the exception, its cause and the handler
 * object.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;

import io.vertx.core.Future;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * 使用异常处理器方法解决异常的异常解析器
 */
public class ExceptionHandlerExceptionResolver extends AbstractHandlerExceptionResolver {

    private final List<ExceptionHandlerMethodResolver> exceptionHandlerResolvers = new SelfSortList<>(AnnotationOrderComparator.INSTANCE::getOrder);
    /**
     * Keyed by the exact exception class, so each class keeps the method from whichever resolver
     * matched first when it was first seen.
     */
    private final Map<Class<?>, InvocableHandlerMethod> exceptionMethodHandlerCache = new ConcurrentHashMap<>(128);


    /**
     * 注册异常处理器bean中的异常处理方法。
     */
    public void registerExceptionHandler(Object exceptionHandler) {
        ExceptionHandlerMethodResolver resolver = new ExceptionHandlerMethodResolver(exceptionHandler);
        if (resolver.hasExceptionMappings()) {
            this.exceptionHandlerResolvers.add(resolver);
        }
    }


    @Override
    protected Future<Object> doResolveException(HttpRequest request,
                                                HttpResponse response,
                                                VertxInvokeHandler handler,
                                                Throwable cause) {

        InvocableHandlerMethod handlerMethod = getExceptionHandlerMethod(cause);
        // With no matching method the result is a succeeded future holding SKIP.
        if (handlerMethod == null) {
            return Future.succeededFuture(SKIP);
        }

        // The exception, its own cause and the original handler object are all passed along, so
        // the handler method can be invoked with any of them.
        return handler.invokeAndHandleHandlerMethod(request.context(),
                handlerMethod,
                cause, cause.getCause(), handler.getHandler());
    }

    /**
     * 使用合适的 方法获取异常处理器
     */
    @Nullable
    protected InvocableHandlerMethod getExceptionHandlerMethod(Throwable cause) {

        InvocableHandlerMethod handlerMethod = this.exceptionMethodHandlerCache.get(cause.getClass());
        // Only hits are cached; an exception class that no resolver matches is searched for again
        // on every occurrence.
        if (handlerMethod == null) {
            for (ExceptionHandlerMethodResolver resolver : this.exceptionHandlerResolvers) {
                Method method = resolver.resolveMethodByThrowable(cause);
                if (method != null) {
                    handlerMethod = new InvocableHandlerMethod(resolver.getExceptionHandler(), method);
                    this.exceptionMethodHandlerCache.put(cause.getClass(), handlerMethod);
                    break;
                }
            }
        }

        return handlerMethod;
    }

}
