package cc.melvilor.mirage.web;

/**
 * 过滤器接口
 */
public interface Filter {

    /**
     * 过滤器处理过程
     * @param request           请求
     * @param response          响应
     * @param filterChain       过滤器链
     */
    void doFilter(HttpRequest request,
                  HttpResponse response,
                  FilterChain filterChain);


    /**
     * 销毁过滤器
     */
    default void destroy() {

    }
}
