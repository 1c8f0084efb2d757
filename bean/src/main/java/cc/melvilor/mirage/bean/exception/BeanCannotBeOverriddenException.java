/*
 * Unchecked error raised when a registration would replace an existing entry.
 */
package cc.melvilor.mirage.bean.exception;

/**
 * 注册的 bean 已存在、不能被覆盖时抛出
 */
public class BeanCannotBeOverriddenException extends BeanException {

    public BeanCannotBeOverriddenException(String message) {
        super(message);
    }

}
