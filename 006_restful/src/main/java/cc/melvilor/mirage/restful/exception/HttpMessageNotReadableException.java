package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.HttpRequest;

/**
 * 请求报文无法读取，如缺少必需的请求体
 */
public class HttpMessageNotReadableException extends RuntimeException {

    /**
     * 发生异常的请求
     */
    private final transient HttpRequest request;

    public HttpMessageNotReadableException(String message, HttpRequest request) {
        super(message);
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

}
