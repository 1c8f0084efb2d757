/*
 * Reports that a request or response content type cannot be handled. It carries the offending type
 * and passes the message and the list of supported types up to the parent exception. The content
 * type may be null, either when it is not given or when it could not be parsed.
 */
package cc.melvilor.mirage.web.exception;

import cc.melvilor.mirage.web.http.MediaType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 没有合适的媒体类型可以支持请求或响应
 *
 */
public class HttpMediaTypeNotSupportedException extends HttpMediaTypeException {

    @Nullable
    private final MediaType contentType;

    /**
     * 创建一个新的 HttpMediaTypeNotSupportedException。
     */
    public HttpMediaTypeNotSupportedException(String message) {
        super(message);
        // The message-only form carries no content type and passes no supported list upward.
        this.contentType = null;
    }

    /**
     * 创建一个新的 HttpMediaTypeNotSupportedException。
     */
    public HttpMediaTypeNotSupportedException(@Nullable MediaType contentType,
                                              List<MediaType> supportedMediaTypes) {
        // The default message quotes the type's text; a null type gives empty quotes, as in "内容类型
        // '' 不支持".
        this(contentType, supportedMediaTypes, "内容类型 '" + (contentType != null ? contentType : "") + "' 不支持");
    }

    /**
     * 创建一个新的 HttpMediaTypeNotSupportedException。
     *
     * @param msg 要使用的详细信息消息
     */
    public HttpMediaTypeNotSupportedException(@Nullable MediaType contentType,
                                              List<MediaType> supportedMediaTypes,
                                              String msg) {
        // The supported list goes to the superclass unchanged; only the content type is kept here.
        super(msg, supportedMediaTypes);
        this.contentType = contentType;
    }


    /**
     * 返回不受支持的 Content-Type，可能如果不能解析则为 {@code null}。
     */
    @Nullable
    public MediaType getContentType() {
        return this.contentType;
    }

}
