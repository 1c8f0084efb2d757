/*
 * Exception signalling a missing bean, carrying a message.
 */
package cc.melvilor.mirage.bean.exception;

/**
 * 找不到需要的 bean 时抛出
 */
public class NoSuchBeanException extends BeanException {

    public NoSuchBeanException(String message) {
        super(message);
    }

}
