/*
 * Unchecked error for a MIME type that cannot be parsed; it keeps the raw string and quotes it in
 * the message ahead of the reason.
 */
package cc.melvilor.mirage.restful.exception;

/**
 * 无效的 mimeType
 */
public class InvalidMimeTypeException extends IllegalArgumentException {

    private final String mimeType;

    public InvalidMimeTypeException(String mimeType, String message) {
        super("无效的 mimeType \"" + mimeType + "\": " + message);
        this.mimeType = mimeType;
    }


    public String getMimeType() {
        return this.mimeType;
    }


}
