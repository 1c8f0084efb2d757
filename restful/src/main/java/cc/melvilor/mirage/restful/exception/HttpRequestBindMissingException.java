/*
 * Subtype of HttpRequestBindingException, so handlers catching that also catch missing values.
 */
package cc.melvilor.mirage.restful.exception;

/**
 * 缺少必需的请求参数、请求头或路径参数
 */
public class HttpRequestBindMissingException extends HttpRequestBindingException {

    public HttpRequestBindMissingException(String message) {
        super(message);
    }

}
