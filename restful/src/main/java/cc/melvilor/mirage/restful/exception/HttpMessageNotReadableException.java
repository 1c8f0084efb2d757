/*
 * Unchecked; the JSON converter's read returns it in a failed future on unparseable bodies.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.HttpRequest;

/**
 * 请求报文无法读取，如缺少必需的请求体
 */
public class HttpMessageNotReadableException extends RuntimeException {

    public HttpMessageNotReadableException(String message, HttpRequest request) {
        super(message);
    }

}
