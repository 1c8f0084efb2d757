/*
 * Unchecked; the second constructor keeps the underlying cause for diagnosis.
 */
package cc.melvilor.mirage.restful.exception;

/**
 * 请求绑定或处理失败
 */
public class HttpRequestBindingException extends RuntimeException {

    public HttpRequestBindingException(String message) {
        super(message);
    }

    public HttpRequestBindingException(String message, Throwable cause) {
        super(message, cause);
    }

}
