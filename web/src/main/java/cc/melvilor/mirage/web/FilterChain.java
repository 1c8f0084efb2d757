package cc.melvilor.mirage.web;

/**
 * 过滤器链
 *
 */
@FunctionalInterface
public interface FilterChain {

    /**
     * 执行下一个过滤器链
     *
     * @param request           请求
     * @param response          响应
     */
    void doNext(HttpRequest request,
                  HttpResponse response);

}
