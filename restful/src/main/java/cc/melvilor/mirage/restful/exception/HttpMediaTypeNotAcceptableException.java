/*
 * Unchecked; signals that no producible media type matches what the client's Accept header allows.
 */
package cc.melvilor.mirage.restful.exception;

import cc.melvilor.mirage.restful.http.MediaType;

import java.util.List;

/**
 * 无法产生客户端可接受（Accept）的媒体类型
 */
public class HttpMediaTypeNotAcceptableException extends HttpMediaTypeException {

    public HttpMediaTypeNotAcceptableException(String message) {
        super(message);
    }

    /**
     * The message includes the supported types through the list's toString.
     */
    public HttpMediaTypeNotAcceptableException(List<MediaType> supportedMediaTypes) {
        super("无法产生可接受的媒体类型，支持的媒体类型：" + supportedMediaTypes, supportedMediaTypes);
    }

}
