package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.http.MediaType;

import java.util.Collections;
import java.util.List;

/**
 * 媒体类型相关的异常的基类
 */
public abstract class HttpMediaTypeException extends RuntimeException {

    /**
     * 支持的媒体类型
     */
    private final List<MediaType> supportedMediaTypes;

    protected HttpMediaTypeException(String message) {
        this(message, Collections.emptyList());
    }

    protected HttpMediaTypeException(String message, List<MediaType> supportedMediaTypes) {
        super(message);
        this.supportedMediaTypes = Collections.unmodifiableList(supportedMediaTypes);
    }

    /**
     * 支持的媒体类型
     */
    public List<MediaType> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

}
