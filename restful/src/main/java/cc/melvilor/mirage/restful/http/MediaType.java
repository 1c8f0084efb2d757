/*
 * HTTP media type built on Spring's MimeType that adds handling of the quality parameter q.
 * getQualityValue reads q, defaulting to 1.0, and removeQualityValue drops it to yield the bare
 * type. The static parsers wrap Spring's parsing and turn its InvalidMimeTypeException into
 * InvalidMediaTypeException. Parsing a list splits comma-separated header values first, so one
 * Accept header can yield several types. The two sort methods order candidate types for content
 * negotiation: quality first, then specificity.
 */
package cc.melvilor.mirage.restful.http;

import cc.melvilor.mirage.restful.exception.InvalidMediaTypeException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.InvalidMimeTypeException;
import org.springframework.util.MimeType;
import org.springframework.util.MimeTypeUtils;

/**
 * http 媒体类型，在 {@link MimeType} 之上增加品质参数 q 的处理
 */
public class MediaType extends MimeType {

    /**
     * Name of the quality parameter read by getQualityValue and stripped by removeQualityValue.
     */
    private static final String PARAM_QUALITY_FACTOR = "q";

    public static final MediaType ALL = new MediaType("*", "*");

    public static final MediaType APPLICATION_JSON = new MediaType("application", "json");

    public static final MediaType APPLICATION_OCTET_STREAM = new MediaType("application", "octet-stream");

    public static final MediaType TEXT_HTML = new MediaType("text", "html");

    public MediaType(@NotNull String type, @NotNull String subtype) {
        super(type, subtype);
    }

    public MediaType(@NotNull String type, @NotNull String subtype, Map<String, String> parameters) {
        super(type, subtype, parameters);
    }

    /**
     * 品质参数 q 的值，没有时为 1.0
     */
    public double getQualityValue() {
        String quality = getParameter(PARAM_QUALITY_FACTOR);
        // Quotes are stripped first, so q="0.5" gives 0.5; a non-numeric q throws
        // NumberFormatException.
        return quality == null ? 1.0 : Double.parseDouble(unquote(quality));
    }

    /**
     * 去掉品质参数 q 后的媒体类型
     */
    @NotNull
    public MediaType removeQualityValue() {
        // Without q the same instance is returned, avoiding a copy.
        if (!getParameters().containsKey(PARAM_QUALITY_FACTOR)) {
            return this;
        }
        // LinkedHashMap keeps the remaining parameters in their original order, e.g.
        // text/html;level=1;q=0.7 becomes text/html;level=1.
        Map<String, String> parameters = new LinkedHashMap<>(getParameters());
        parameters.remove(PARAM_QUALITY_FACTOR);
        return new MediaType(getType(), getSubtype(), parameters);
    }

    /**
     * 解析一个媒体类型
     *
     * @throws InvalidMediaTypeException 无法解析时
     */
    @NotNull
    public static MediaType parseMediaType(@NotNull String mediaType) {
        try {
            MimeType type = MimeTypeUtils.parseMimeType(mediaType);
            return new MediaType(type.getType(), type.getSubtype(), type.getParameters());
        } catch (InvalidMimeTypeException ex) {
            // Callers see the module's own exception type, with the offending string and Spring's
            // reason.
            throw new InvalidMediaTypeException(mediaType, ex.getMessage());
        }
    }

    /**
     * 解析多个可能以逗号分隔的媒体类型
     *
     * @throws InvalidMediaTypeException 无法解析时
     */
    @NotNull
    public static List<MediaType> parseMediaTypes(@NotNull List<String> mediaTypes) {
        List<MediaType> result = new ArrayList<>();
        for (String mediaType : mediaTypes) {
            // tokenize splits on commas outside quotes, e.g. "text/html, application/json;q=0.8"
            // gives two types.
            for (String token : MimeTypeUtils.tokenize(mediaType)) {
                result.add(parseMediaType(token));
            }
        }
        return result;
    }

    /**
     * 按具体程度排序，越具体越靠前
     */
    public static void sortBySpecificity(@NotNull List<MediaType> mediaTypes) {
        MimeTypeUtils.sortBySpecificity(mediaTypes);
    }

    /**
     * 按品质降序排序，品质相同时越具体越靠前
     */
    public static void sortBySpecificityAndQuality(@NotNull List<MediaType> mediaTypes) {
        sortBySpecificity(mediaTypes);
        mediaTypes.sort(Comparator.comparingDouble(MediaType::getQualityValue).reversed());
    }

}
