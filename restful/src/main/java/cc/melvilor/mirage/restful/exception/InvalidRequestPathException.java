/*
 * Unchecked exception signalling an unusable request path.
 */
package cc.melvilor.mirage.restful.exception;

/**
 * 请求路径无效
 */
public class InvalidRequestPathException extends RuntimeException {

    public InvalidRequestPathException(String message) {
        super(message);
    }

}
