/*
 * Unchecked root of the bean exceptions, so callers need not declare it.
 */
package cc.melvilor.mirage.bean.exception;

/**
 * bean 相关的异常
 */
public class BeanException extends RuntimeException {

    public BeanException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public BeanException(String message, Throwable cause) {
        super(message, cause);
    }

}
