/*
 * Unchecked exception carrying the Netty HTTP status to respond with, e.g. a 404 status with its
 * message.
 */
package cc.melvilor.mirage.restful.exception;

import io.netty.handler.codec.http.HttpResponseStatus;

/**
 * 以指定的 http 状态响应的异常
 */
public class HttpStatusException extends RuntimeException {

    /**
     * 响应的 http 状态
     */
    private final HttpResponseStatus status;

    public HttpStatusException(HttpResponseStatus status, String message) {
        super(message);
        this.status = status;
    }

    public HttpResponseStatus getStatus() {
        return status;
    }

}
