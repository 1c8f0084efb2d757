/*
 * Unchecked exception signalling that a requested resource does not exist.
 */
package cc.melvilor.mirage.restful.exception;

/**
 * 请求的资源不存在
 */
public class ResourceNotFoundException extends RuntimeException {

    public ResourceNotFoundException(String message) {
        super(message);
    }

}
