/*
 * Reports a request Content-Type that is not supported. It keeps the rejected type, or null when
 * only a message is given, and passes the supported types to HttpMediaTypeException.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.http.MediaType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 不支持 Content-Type
 */
public class HttpMediaTypeNotSupportedException extends HttpMediaTypeException {

    @Nullable
    private final MediaType contentType;

    public HttpMediaTypeNotSupportedException(String message) {
        super(message);
        this.contentType = null;
    }

    public HttpMediaTypeNotSupportedException(@Nullable MediaType contentType, List<MediaType> supportedMediaTypes) {
        // A null contentType becomes an empty string in the generated message, so the quotes in it
        // enclose nothing.
        this(contentType, supportedMediaTypes, "内容类型 '" + ((contentType != null) ? contentType : "") + "' 不支持");
    }


    public HttpMediaTypeNotSupportedException(@Nullable MediaType contentType, List<MediaType> supportedMediaTypes, String msg) {
        super(msg, supportedMediaTypes);
        this.contentType = contentType;
    }


    @Nullable
    public MediaType getContentType() {
        return this.contentType;
    }


}
