package cc.melvilor.mirage.restful;

import io.vertx.core.Future;

/**
 * 接口定义一个实体可以解析在HTTP请求处理程序执行期间可能引发的异常的对象。
 */
public interface HandlerExceptionResolver {

    /**
     * 终止
     */
    Object FINISH = new Object();

    /**
     * 表明当前的异常处理器不支持处理当前异常
     */
    Object SKIP = new Object();

    /**
     * 尝试解析提供的异常情况
     *
     * @param request  http请求
     * @param response http响应
     * @param handler  请求被执行的处理器
     * @param error    引发的异常
     * @return 输出结果，{@link #SKIP} 表示不处理当前异常，{@link #FINISH} 表示处理已完成
     */
    Future<Object> resolveException(HttpRequest request, HttpResponse response, VertxInvokeHandler handler, Throwable error);
}
