package cc.melvilor.mirage.web;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import org.springframework.core.MethodParameter;

/**
 * 异步处理程序方法返回值的策略接口
 *
 */
public interface HandleMethodReturnValueHandler {


    /**
     * 是否支持某个类型的返回值
     *
     * @param returnType 返回值类型
     * @return {@code true} 如果支持该返回值类型 {@code false}则不支持
     */
    boolean supportsReturnType(MethodParameter returnType);

    /**
     *
     * 执行处理程序并处理返回值.
     * @param response 响应
     * @param parameter 参数
     * @param returnValue 返回值
     * @return 响应返回值数据
     */
    Future<Buffer> handleReturnValue(HttpResponse response,
                                     MethodParameter parameter,
                                     Object returnValue);




}
