/*
 * Reads JSON request bodies into Java values and writes return values as JSON, using Vert.x's
 * shared Jackson ObjectMapper. Every canRead and canWrite overload comes down to one media-type
 * check, so any Java type is accepted once the media type fits. Reads and writes report their
 * outcome through a Future rather than by throwing. An empty body reads as a successful null
 * result. A parse failure becomes a failed future carrying HttpMessageNotReadableException. On
 * writing, the response Content-Type is set only when nothing has set it yet.
 */
package cc.melvilor.mirage.restful.bind.converter.json;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.exception.HttpMessageNotReadableException;
import cc.melvilor.mirage.restful.http.GenericHttpMessageConverter;
import cc.melvilor.mirage.restful.http.MediaType;
import cc.melvilor.mirage.utils.MethodParameter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.jackson.DatabindCodec;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用 Jackson 读写 JSON 请求体与响应体（application/json 与 application/*+json）
 */
public class JacksonHttpMessageConverter implements GenericHttpMessageConverter<Object> {

    /**
     * Besides plain application/json, the suffix wildcard lets Spring's compatibility check match
     * structured types such as application/problem+json.
     */
    private static final List<MediaType> SUPPORTED_MEDIA_TYPES = List.of(MediaType.APPLICATION_JSON,
            new MediaType("application", "*+json"));

    @NotNull
    private final ObjectMapper objectMapper = DatabindCodec.mapper();

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return SUPPORTED_MEDIA_TYPES;
    }

    /**
     * A null media type means the caller imposes no constraint, so it is treated as supported.
     */
    private boolean supports(@Nullable MediaType mediaType) {
        if (Objects.isNull(mediaType)) {
            return true;
        }
        return SUPPORTED_MEDIA_TYPES.stream().anyMatch(supported -> supported.isCompatibleWith(mediaType));
    }

    @Override
    public boolean canRead(MethodParameter paramType, Class<?> clazz, @Nullable MediaType mediaType) {
        return supports(mediaType);
    }

    @Override
    public boolean canRead(MethodParameter paramType, Type targetType, @Nullable Class<?> contextClass, @Nullable MediaType mediaType) {
        return supports(mediaType);
    }

    @Override
    public Future<Object> read(MethodParameter paramType, Class<?> clazz, HttpRequest request) {
        return read(paramType, clazz, null, request);
    }

    @Override
    public Future<Object> read(MethodParameter paramType, Type targetType, @Nullable Class<?> contextClass, HttpRequest request) {
        // A missing or zero-length body yields a succeeded future with a null value, not an error,
        // so deciding whether a body is required is left to the caller.
        Buffer body = request.getBody();
        if (Objects.isNull(body) || body.length() == 0) {
            return Future.succeededFuture();
        }
        try {
            // Building the JavaType from the full reflective Type keeps generic arguments, e.g.
            // List<User> is read as a list of User rather than a list of maps.
            JavaType javaType = objectMapper.constructType(targetType);
            return Future.succeededFuture(objectMapper.readValue(body.getBytes(), javaType));
        } catch (IOException e) {
            // IOException also covers Jackson's parse and mapping errors, so malformed JSON ends
            // here as a failed future instead of a thrown exception.
            return Future.failedFuture(new HttpMessageNotReadableException("JSON 请求体无法读取: " + e.getMessage(), request));
        }
    }

    @Override
    public boolean canWrite(Class<?> type, @Nullable MediaType mediaType) {
        return supports(mediaType);
    }

    @Override
    public boolean canWrite(@Nullable Type type, Class<?> clazz, @Nullable MediaType mediaType) {
        return supports(mediaType);
    }

    @Override
    public Future<Buffer> write(Object value, @Nullable MediaType contentType, HttpResponse response) {
        return write(value, null, contentType, response);
    }

    @Override
    public Future<Buffer> write(Object value, @Nullable Type type, @Nullable MediaType mediaType, HttpResponse response) {
        if (Objects.isNull(response.headers().getContentType())) {
            response.headers().setContentType(Objects.nonNull(mediaType) && mediaType.isConcrete() ? mediaType : MediaType.APPLICATION_JSON);
        }
        try {
            // The whole value is serialized into memory as one Buffer; a serialization failure is
            // returned as a failed future with the raw IOException.
            return Future.succeededFuture(Buffer.buffer(objectMapper.writeValueAsBytes(value)));
        } catch (IOException e) {
            return Future.failedFuture(e);
        }
    }

}
