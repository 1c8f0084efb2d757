/*
 * Delegates argument resolution to the first registered resolver that supports a parameter.
 * Resolvers are kept in a list ordered by AnnotationOrderComparator. The resolver chosen for each
 * MethodParameter is cached in a concurrent map, so supportsParameter and resolveArgument share
 * one lookup. resolveArgument fails its future when no resolver matches and logs the resolved
 * value at debug level.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.utils.LogFormatUtils;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;

import io.vertx.core.Future;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link HandleMethodArgumentResolver} 的组合类
 *
 */
public class HandleMethodArgumentResolverComposite implements HandleMethodArgumentResolver {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(HandleMethodArgumentResolverComposite.class);

    /**
     * 参数解析器
     */
    private final List<HandleMethodArgumentResolver> argumentResolvers = new SelfSortList<>(AnnotationOrderComparator.INSTANCE::getOrder);

    /**
     * 解析方法缓存
     */
    private final Map<MethodParameter, HandleMethodArgumentResolver> argumentResolverCache = new ConcurrentHashMap<>(256);


    /**
     * 添加一个解析方法
     */
    public HandleMethodArgumentResolverComposite addResolver(HandleMethodArgumentResolver resolver) {
        this.argumentResolvers.add(resolver);
        return this;
    }


    /**
     * 添加多个解析方法
     */
    public HandleMethodArgumentResolverComposite addResolvers(@Nullable HandleMethodArgumentResolver... resolvers) {
        if (resolvers != null) {
            // A null varargs array is ignored instead of raising an error.
            Collections.addAll(this.argumentResolvers, resolvers);
        }
        return this;
    }


    /**
     * 添加多个解析方法
     */
    public HandleMethodArgumentResolverComposite addResolvers(@Nullable List<? extends HandleMethodArgumentResolver> resolvers) {
        if (resolvers != null && !resolvers.isEmpty()) {
            this.argumentResolvers.addAll(resolvers);
        }
        return this;
    }


    /**
     * 获取所有的解析方法
     */
    public List<HandleMethodArgumentResolver> getResolvers() {
        // Callers get a read-only view backed by the live list, so later additions show through
        // it.
        return Collections.unmodifiableList(this.argumentResolvers);
    }


    /**
     * 清空所有的解析方法
     */
    public void clear() {
        // Only the resolver list is emptied; argumentResolverCache keeps earlier choices, so
        // parameters already resolved still map to their cached resolvers.
        this.argumentResolvers.clear();
    }


    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return (getArgumentResolver(parameter) != null);
    }

    @Override
    public Future<Object> resolveArgument(HttpRequest request,
                                          MethodParameter parameter,
                                          @Nullable WebDataBinderFactory binderFactory) {

        if (log.isDebugEnabled()) {
            log.debug("待解析的方法参数 : " + parameter.getParameterName());
        }

        HandleMethodArgumentResolver resolver = getArgumentResolver(parameter);
        if (resolver == null) {
            // Reported as a failed future rather than thrown, so callers see the error through the
            // same asynchronous path as resolution failures.
            return Future.failedFuture(new IllegalArgumentException("不支持解析参数类型 [" + parameter.getParameterType().getName() + "]。" +
                    " 获取应该调用 supportsParameter 来判断是否支持！"));
        }
        if (log.isDebugEnabled()) {
            log.debug("匹配到参数解析处理器：" + resolver);
        }
        // onSuccess only adds debug logging; the future returned still completes with the
        // delegate's value or failure.
        return resolver.resolveArgument(request, parameter, binderFactory)
                .onSuccess(body -> {
                    if (log.isDebugEnabled()) {
                        log.debug("方法参数 '" + parameter.getParameterName() + "' 解析数据为： [" +
                                LogFormatUtils.formatValue(body, false) + "]");
                    }
                });
    }

    /**
     * 根据 {@link MethodParameter} 获取合适的 {@link HandleMethodArgumentResolver}
     */
    @Nullable
    private HandleMethodArgumentResolver getArgumentResolver(MethodParameter parameter) {
        // Misses are not cached, so an unsupported parameter rescans the list each time; a
        // resolver added after a parameter was cached never replaces the cached choice.
        HandleMethodArgumentResolver result = this.argumentResolverCache.get(parameter);
        if (result == null) {
            for (HandleMethodArgumentResolver resolver : this.argumentResolvers) {
                if (resolver.supportsParameter(parameter)) {
                    result = resolver;
                    this.argumentResolverCache.put(parameter, result);
                    break;
                }
            }
        }
        return result;
    }

}
