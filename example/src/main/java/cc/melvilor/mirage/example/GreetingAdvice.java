/*
 * Turns an IllegalArgumentException raised while handling a request, such as GreetingService's
 * over-long-name error, into a 400 answer whose JSON body carries the message under error.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.bind.annotation.ExceptionHandler;
import cc.melvilor.mirage.restful.bind.annotation.RestControllerAdvice;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

import java.util.Map;

/**
 * 把参数错误答复为 400
 */
@RestControllerAdvice
public class GreetingAdvice {

    @ExceptionHandler(IllegalArgumentException.class)
    public Future<Map<String, String>> badArgument(IllegalArgumentException e, HttpResponse response) {
        response.setStatusCode(HttpResponseStatus.BAD_REQUEST.code());
        return Future.succeededFuture(Map.of("error", e.getMessage()));
    }

}
