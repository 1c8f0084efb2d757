/*
 * Tries a set of exception resolvers one after another for a failed request, stopping at the first
 * whose answer is anything other than SKIP. Resolvers are added as an array or a list and exposed
 * only through a read-only view.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.utils.FutureUtils;
import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;

import io.vertx.core.Future;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * HandlerExceptionResolver 的组合类。
 * 通过指定要委托的异常解析器列表来构造一个异常解析器。
 */
public class HandlerExceptionResolverComposite implements HandlerExceptionResolver {

    /**
     * Resolvers are handed to sequential in this list's iteration order, so when two resolvers
     * could handle the same error the earlier one gets it.
     */
    private final List<HandlerExceptionResolver> exceptionResolvers = new SelfSortList(AnnotationOrderComparator.INSTANCE::getOrder);


    /**
     * 添加异常解析器。
     *
     * @param exceptionResolvers 异常解析器数组
     */
    public void addExceptionResolvers(HandlerExceptionResolver... exceptionResolvers) {
        // The varargs form wraps the array and reuses the list overload.
        addExceptionResolvers(Arrays.asList(exceptionResolvers));
    }

    /**
     * 添加异常解析器列表。
     *
     * @param exceptionResolvers 异常解析器列表
     */
    public void addExceptionResolvers(List<HandlerExceptionResolver> exceptionResolvers) {
        this.exceptionResolvers.addAll(exceptionResolvers);
    }

    /**
     * 获取异常解析器列表。
     *
     * @return 异常解析器列表
     */
    public List<HandlerExceptionResolver> getExceptionResolvers() {
        return Collections.unmodifiableList(this.exceptionResolvers);
    }


    @Override
    public Future<Object> resolveException(HttpRequest request,
                                           HttpResponse response,
                                           VertxInvokeHandler handler,
                                           Throwable error) {
        // Each resolver's successful result sets the termination flag: any value other than the
        // SKIP marker, FINISH included, stops the walk, while a failed resolver future never
        // reaches onSuccess and leaves the flag untouched.
        return FutureUtils.sequential(exceptionResolvers.iterator(), (resolver, termination) ->
                resolver.resolveException(request, response, handler, error)
                        .onSuccess(res -> termination.set(res != SKIP))
        );
    }

}
