/*
 * Unchecked error for a media type that cannot be parsed. It either builds its own message around
 * the raw value or reuses the message, cause and value of an InvalidMimeTypeException.
 */
package cc.melvilor.mirage.restful.exception;

public class InvalidMediaTypeException extends IllegalArgumentException {

    private final String mediaType;

    public InvalidMediaTypeException(String mediaType, String message) {
        super("无效的媒体类型  \"" + mediaType + "\": " + message);
        this.mediaType = mediaType;
    }

    public InvalidMediaTypeException(InvalidMimeTypeException ex) {
        super(ex.getMessage(), ex);
        this.mediaType = ex.getMimeType();
    }


    public String getMediaType() {
        return this.mediaType;
    }


}
