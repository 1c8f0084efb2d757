package cc.melvilor.mirage.web.exception;

import org.springframework.util.InvalidMimeTypeException;

/**
 * 当我们无法将 String 解析为 MediaType 时抛出异常
 */
public class InvalidMediaTypeException extends IllegalArgumentException {

    private final String mediaType;

    /**
     * 通过提供的无效内部创建一个新的 {@code InvalidMediaTypeException} {@link MediaType}, 错误原因是细节
     *
     * @param mediaType     无效的媒体类型值
     * @param message 引起此异常的原因的详细信息
     */
    public InvalidMediaTypeException(String mediaType, String message) {
        super("无效的媒体类型  \"" + mediaType + "\": " + message);
        this.mediaType = mediaType;
    }

    /**
     * 根据给定的 {@link InvalidMimeTypeException}
     */
    public InvalidMediaTypeException(InvalidMimeTypeException ex) {
        // Reuses the Spring message as is, without the prefix the other constructor adds, and
        // keeps the Spring exception as the cause.
        super(ex.getMessage(), ex);
        this.mediaType = ex.getMimeType();
    }


    /**
     * 返回无效的 media type value
     */
    public String getMediaType() {
        return this.mediaType;
    }

}
