/*
 * Combines several return-value handlers into one: the first registered handler whose
 * supportsReturnType accepts the return type answers supportsReturnType and also renders the value
 * into a Buffer future. Handlers are added one at a time or as a list and read back through a
 * read-only view. When no handler matches, handleReturnValue yields a failed future instead of
 * throwing.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理方法返回值的组合处理器。
 * 提供 API 端点服务方法的返回值处理能力。
 */
public class HandleMethodReturnValueHandlerComposite implements HandleMethodReturnValueHandler {

    private static final Logger log = LoggerFactory.getLogger(HandleMethodReturnValueHandlerComposite.class);


    /**
     * 所有返回值处理器。
     */
    private final List<HandleMethodReturnValueHandler> returnValueHandlers = new SelfSortList(AnnotationOrderComparator.INSTANCE::getOrder);


    /**
     * 获取所有返回值处理器。
     *
     * @return 返回值处理器列表
     */
    public List<HandleMethodReturnValueHandler> getHandlers() {
        // Read-only view over the live list, so handlers added later show through it while callers
        // cannot change it.
        return Collections.unmodifiableList(returnValueHandlers);
    }

    /**
     * 检查给定返回类型是否支持返回值处理。
     *
     * @param returnType 返回类型
     * @return 如果支持返回值处理，则返回true；否则，返回false。
     */
    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // True as soon as any registered handler accepts the type; with no handlers registered the
        // answer is false.
        return getReturnValueHandler(returnType) != null;
    }


    /**
     * Linear search that returns the first accepting handler, so when two handlers accept the same
     * type the one earlier in the list wins; null means no handler matched.
     */
    @Nullable
    private HandleMethodReturnValueHandler getReturnValueHandler(MethodParameter returnType) {
        for (HandleMethodReturnValueHandler handler : returnValueHandlers) {
            if (handler.supportsReturnType(returnType)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * 处理指定返回类型的返回值。
     *
     * @param response    HTTP响应
     * @param returnType  返回类型
     * @param returnValue 返回值
     * @return 处理结果缓冲数据
     */
    @Override
    public Future<Buffer> handleReturnValue(HttpResponse response, MethodParameter returnType, Object returnValue) {
        // The lookup is repeated on every call and nothing is cached, so handlers added after
        // startup are still considered.
        HandleMethodReturnValueHandler handler = selectHandler(returnType);
        if (handler == null) {
            // An unmatched type is reported as a failed future carrying IllegalArgumentException,
            // which callers handle like any other asynchronous failure.
            return Future.failedFuture(new IllegalArgumentException("未知的返回值类型: " + returnValue.getClass()));
        }

        if (log.isDebugEnabled()) {
            log.debug("匹配到结果解析处理器：" + handler);
        }

        // Writing is delegated entirely; the response, return type and value pass through
        // unchanged.
        return handler.handleReturnValue(response, returnType, returnValue);
    }


    @Nullable
    private HandleMethodReturnValueHandler selectHandler(MethodParameter returnType) {
        for (HandleMethodReturnValueHandler handler : returnValueHandlers) {
            if (handler.supportsReturnType(returnType)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * 添加返回值处理器。
     *
     * @param handler 返回值处理器
     * @return 组合处理器对象
     */
    public HandleMethodReturnValueHandlerComposite addHandler(HandleMethodReturnValueHandler handler) {
        // Returns this so registrations can be chained.
        this.returnValueHandlers.add(handler);
        return this;
    }

    /**
     * 添加返回值处理器列表。
     *
     * @param handlers 返回值处理器列表
     * @return 组合处理器对象
     */
    public HandleMethodReturnValueHandlerComposite addHandlers(@Nullable List<? extends HandleMethodReturnValueHandler> handlers) {
        // Null or empty lists are ignored, so callers may pass an unset configuration value
        // without a check.
        if (handlers != null && !handlers.isEmpty()) {
            this.returnValueHandlers.addAll(handlers);
        }
        return this;
    }

}
