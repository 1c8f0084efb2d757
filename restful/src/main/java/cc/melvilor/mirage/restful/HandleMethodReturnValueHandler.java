package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

/**
 * 处理方法返回值的通用接口。
 * 提供 API 端点服务方法的返回值处理能力。
 */
public interface HandleMethodReturnValueHandler {

    /**
     * 判断方法参数是否支持该返回值处理
     *
     * @param returnType 方法的所有参数类型
     * @return 是否支持该返回值处理
     */
    boolean supportsReturnType(MethodParameter returnType);

    /**
     * 以给定的返回值处理给定的返回类型。 实现应该将结果写入response body（或者可能对其进行修饰）。
     *
     * @param response    请求响应对象
     * @param returnType  方法返回类型
     * @param returnValue 具体返回值内容
     * @return HTTP输出结果流
     */
    Future<Buffer> handleReturnValue(HttpResponse response, MethodParameter returnType, Object returnValue);

}
