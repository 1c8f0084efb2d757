/*
 * Handles methods whose return type's first generic argument is a Buffer, e.g. Future<Buffer>,
 * passing the completed result through unchanged as the response body.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HandleMethodReturnValueHandler;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.ResolvableType;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

/**
 * 处理结果为 {@link Buffer} 的方法（返回 {@code Future<Buffer>}）：结果原样写出
 */
public class BufferHandleMethodReturnValueHandler implements HandleMethodReturnValueHandler {

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // getGeneric(0) takes the first type argument, so Future<Buffer> matches while a bare
        // Buffer return type has no argument to inspect.
        return ResolvableType.forClass(Buffer.class).isAssignableFrom(ResolvableType.forMethodParameter(returnType).getGeneric(0));
    }

    @Override
    public Future<Buffer> handleReturnValue(HttpResponse response, MethodParameter returnType, Object returnValue) {
        // The cast relies on the caller passing the completed result, not the Future.
        return Future.succeededFuture((Buffer) returnValue);
    }

}
