/*
 * Exception signalling a failed bean exclusion, carrying a message.
 */
package cc.melvilor.mirage.bean.exception;

/**
 * 排除 bean 失败时抛出
 */
public class BeanExcludeException extends BeanException {

    public BeanExcludeException(String message) {
        super(message);
    }

}
