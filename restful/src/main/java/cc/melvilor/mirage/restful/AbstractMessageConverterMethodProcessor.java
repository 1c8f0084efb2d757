/*
 * Writes a handler's return value. The request's Accept types are paired with the types this
 * response can produce, the compatible pairs are sorted by specificity and quality, and the first
 * concrete one is chosen. The first message converter that can write the value's runtime class in
 * that type then produces the body. Failures in negotiation or in finding a converter come back as
 * failed futures, not as thrown exceptions.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.exception.HttpMediaTypeNotAcceptableException;
import cc.melvilor.mirage.restful.http.GenericHttpMessageConverter;
import cc.melvilor.mirage.restful.http.HttpMessageConverter;
import cc.melvilor.mirage.restful.http.MediaType;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.collection.CollUtil;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 既读取请求体也写出响应体的消息转换器处理器：写出时按请求的 Accept 与可产生的媒体类型协商出媒体类型，
 * 再交给第一个能写出该值的转换器
 */
public abstract class AbstractMessageConverterMethodProcessor extends AbstractMessageConverterMethodArgumentResolver
        implements HandleMethodReturnValueHandler {

    protected AbstractMessageConverterMethodProcessor(List<HttpMessageConverter<?>> converters) {
        super(converters);
    }

    /**
     * 用协商出的媒体类型写出返回值
     *
     * @return 写出的响应体，无法协商出可接受的媒体类型时失败于 {@link HttpMediaTypeNotAcceptableException}
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Future<Buffer> writeWithMessageConverters(@NotNull Object value, MethodParameter returnType, HttpResponse response) {
        Class<?> valueType = value.getClass();
        List<MediaType> acceptableTypes;
        try {
            // If reading the Accept types throws HttpMediaTypeNotAcceptableException, the
            // exception is returned as a failed future like the other negotiation failures.
            acceptableTypes = response.context().request().headers().getAcceptableMediaTypes();
        } catch (HttpMediaTypeNotAcceptableException e) {
            return Future.failedFuture(e);
        }
        List<MediaType> producibleTypes = getProducibleMediaTypes(response, valueType);

        List<MediaType> compatibleTypes = new ArrayList<>();
        for (MediaType acceptable : acceptableTypes) {
            for (MediaType producible : producibleTypes) {
                if (acceptable.isCompatibleWith(producible)) {
                    compatibleTypes.add(getMostSpecificMediaType(acceptable, producible));
                }
            }
        }
        if (compatibleTypes.isEmpty()) {
            return Future.failedFuture(new HttpMediaTypeNotAcceptableException(producibleTypes));
        }
        MediaType.sortBySpecificityAndQuality(compatibleTypes);
        MediaType selected = compatibleTypes.stream().filter(MediaType::isConcrete).findFirst()
                .orElse(MediaType.APPLICATION_JSON).removeQualityValue();

        for (HttpMessageConverter converter : messageConverters) {
            // Generic converters get the runtime class both as the type and as the context class.
            if (converter instanceof GenericHttpMessageConverter
                    ? ((GenericHttpMessageConverter) converter).canWrite(valueType, valueType, selected)
                    : converter.canWrite(valueType, selected)) {
                return converter.write(value, selected, response);
            }
        }
        return Future.failedFuture(new HttpMediaTypeNotAcceptableException(allSupportedMediaTypes));
    }

    /**
     * 可产生的媒体类型：处理方法声明的 produces，否则为能写出该类型的转换器支持的媒体类型
     */
    @SuppressWarnings("unchecked")
    protected List<MediaType> getProducibleMediaTypes(HttpResponse response, Class<?> valueType) {
        // A non-empty set of declared types stored in the routing context skips the converter scan
        // entirely.
        Set<MediaType> declared = response.context().get(VertxInvokeHandler.PRODUCIBLE_MEDIA_TYPES_ATTRIBUTE);
        if (CollUtil.isNotEmpty(declared)) {
            return new ArrayList<>(declared);
        }
        // LinkedHashSet drops duplicate types while keeping converter order; if no converter can
        // write the class, the result falls back to ALL.
        Set<MediaType> result = new LinkedHashSet<>();
        for (HttpMessageConverter<?> converter : messageConverters) {
            if (converter.canWrite(valueType, null)) result.addAll(converter.getSupportedMediaTypes());
        }
        return result.isEmpty() ? List.of(MediaType.ALL) : new ArrayList<>(result);
    }

    private MediaType getMostSpecificMediaType(MediaType acceptType, MediaType produceType) {
        // The producible type takes the Accept type's parameters, such as q, so sorting sees the
        // client's quality. The Accept type itself is kept when isMoreSpecific reports it as more
        // specific.
        MediaType produceTypeToUse = new MediaType(produceType.getType(), produceType.getSubtype(), acceptType.getParameters());
        return acceptType.isMoreSpecific(produceTypeToUse) ? acceptType : produceTypeToUse;
    }

}
