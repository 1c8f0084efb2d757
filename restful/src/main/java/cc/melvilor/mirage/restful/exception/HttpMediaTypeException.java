/*
 * Unchecked base for media-type failures; subclasses pass only a message up to RuntimeException.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.http.MediaType;

import java.util.List;

/**
 * 媒体类型相关的异常的基类
 */
public abstract class HttpMediaTypeException extends RuntimeException {

    protected HttpMediaTypeException(String message) {
        super(message);
    }

    protected HttpMediaTypeException(String message, List<MediaType> supportedMediaTypes) {
        super(message);
    }

}
