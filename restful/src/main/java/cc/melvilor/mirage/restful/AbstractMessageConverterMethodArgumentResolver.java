/*
 * Turns an HTTP request body into a handler-method argument by trying message converters one after
 * another. The constructor copies the given converters into a SelfSortList ordered by
 * AnnotationOrderComparator and precomputes the union of their supported media types.
 * readWithMessageConverters reads the Content-Type, works out a raw target class and asks each
 * converter in turn whether it can read. It returns the first non-null read future. When no
 * converter produces one, it either fails with an unsupported-media-type error or succeeds with no
 * value, depending on the HTTP method and whether a body was sent.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.support.AbstractArgumentValidateResolver;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.ResolvableType;
import cc.melvilor.mirage.utils.collection.SelfSortList;
import cc.melvilor.mirage.utils.comparator.AnnotationOrderComparator;
import cc.melvilor.mirage.restful.exception.HttpMediaTypeNotSupportedException;
import cc.melvilor.mirage.restful.exception.InvalidMediaTypeException;
import cc.melvilor.mirage.restful.http.GenericHttpMessageConverter;
import cc.melvilor.mirage.restful.http.HttpMessageConverter;
import cc.melvilor.mirage.restful.http.MediaType;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web请求参数解析基础类，使用有序集合 {@link cc.melvilor.mirage.restful.http.HttpMessageConverter}  的
 * {@link #readWithMessageConverters(HttpRequest, MethodParameter, Type) readWithMessageConverters} 来读取参数数据.
 *
 */
public abstract class AbstractMessageConverterMethodArgumentResolver extends AbstractArgumentValidateResolver
        implements HandleMethodArgumentResolver {

    /**
     * Only these methods turn an unmatched body into an error; for GET, DELETE and the rest a
     * request with no matching converter resolves to an empty value instead.
     */
    private static final Set<HttpMethod> SUPPORTED_METHODS = new HashSet<>(Arrays.asList(HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH));

    /**
     * Logger available to subclasses.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Converters to use to convert the body of the request.
     */
    protected final List<HttpMessageConverter<?>> messageConverters = new SelfSortList<>(AnnotationOrderComparator.INSTANCE::getOrder);

    /**
     * All media types supported by the converters.
     */
    protected final List<MediaType> allSupportedMediaTypes;


    /**
     * Basic constructor with converters only.
     */
    protected AbstractMessageConverterMethodArgumentResolver(List<HttpMessageConverter<?>> converters) {
        this.messageConverters.addAll(converters);
        // Computed once from the constructor argument and made unmodifiable, so converters added
        // to messageConverters later do not appear in the media types reported by the error at the
        // end of readWithMessageConverters.
        this.allSupportedMediaTypes = getAllSupportedMediaTypes(converters);
    }



    /**
     * Create the method argument value of the expected parameter type by
     * reading from the given request.
     *
     * @param request
     *            the current request
     * @param parameter
     *            the method argument
     * @param targetType
     *            the target type, not necessarily the same as the method
     *            argument type.
     * @return the created method argument argument value
     *
     */
    protected <T> Future<?> readWithMessageConverters(HttpRequest request,
                                                      MethodParameter parameter,
                                                      Type targetType) {

        boolean noContentType = false;
        MediaType contentType;
        try {
            // A malformed Content-Type header is not thrown to the caller; it comes back as a
            // failed future carrying HttpMediaTypeNotSupportedException.
            contentType = request.headers().getContentType();
            if (logger.isDebugEnabled()) {
                logger.debug("从请求中找到预设的 'Content-Type' : " + contentType);
            }
        } catch (InvalidMediaTypeException ex) {
            return Future.failedFuture(new HttpMediaTypeNotSupportedException(ex.getMessage()));
        }
        // A missing header falls back to application/octet-stream for converter matching, while
        // noContentType records the absence so the final check can still accept a request that
        // carried no body.
        if (contentType == null) {
            noContentType = true;
            contentType = MediaType.APPLICATION_OCTET_STREAM;
            if (logger.isDebugEnabled()) {
                logger.debug("请求中未预设 'Content-Type' 使用默认值: " + contentType);
            }
        }

        Class<?> contextClass = parameter.getContainingClass();
        // targetType may be a parameterized type such as List<String>, which is not a Class; the
        // raw class is then taken from the method parameter through ResolvableType, giving List in
        // that example.
        Class<T> targetClass = (targetType instanceof Class ? (Class<T>) targetType : null);
        if (targetClass == null) {
            ResolvableType resolvableType = ResolvableType.forMethodParameter(parameter);
            targetClass = (Class<T>) resolvableType.getRawClass();
        }

        HttpMethod httpMethod = request.method();

        Future<?> bodyFuture = null;
        for (HttpMessageConverter<?> converter : this.messageConverters) {
            // Generic converters get the full Type plus the containing class, while plain
            // converters only see the raw Class and are never asked when targetClass is null.
            GenericHttpMessageConverter<?> genericConverter = (converter instanceof GenericHttpMessageConverter<?> ? (GenericHttpMessageConverter<?>) converter : null);
            if (genericConverter != null ? genericConverter.canRead(parameter, targetType, contextClass, contentType) :
                    (targetClass != null && converter.canRead(parameter, targetClass, contentType))) {
                if (logger.isDebugEnabled()) {
                    logger.debug("匹配到参数解析处理类：" + (genericConverter != null ? genericConverter : converter));
                }
                bodyFuture = (genericConverter != null ? genericConverter.read(parameter, targetType, contextClass, request) :
                        ((HttpMessageConverter<T>) converter).read(parameter, targetClass, request));
                // A converter that passes canRead but returns null from read does not end the
                // search; the next converter in order is tried.
                if (bodyFuture != null) break;
            }
        }

        if (bodyFuture == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("方法参数 '" + parameter.getParameterName() + "' 未匹配到参数解析处理类！");
            }
            Buffer requestBody = request.getBody();
            // For example, a POST with no Content-Type and an empty body succeeds with a null
            // value, a POST with an unmatched text/plain type fails, and a GET succeeds whatever
            // it carries.
            if (httpMethod != null && SUPPORTED_METHODS.contains(httpMethod) && (!noContentType || (requestBody != null) && requestBody.length() != 0)) {
                return Future.failedFuture(new HttpMediaTypeNotSupportedException(contentType, this.allSupportedMediaTypes));
            } else {
                return Future.succeededFuture();
            }
        }

        return bodyFuture;
    }



    private static List<MediaType> getAllSupportedMediaTypes(List<HttpMessageConverter<?>> messageConverters) {
        // The LinkedHashSet drops media types that several converters share before the list is
        // sorted by specificity.
        Set<MediaType> allSupportedMediaTypes = new LinkedHashSet<>();
        for (HttpMessageConverter<?> messageConverter : messageConverters) {
            allSupportedMediaTypes.addAll(messageConverter.getSupportedMediaTypes());
        }
        List<MediaType> result = new ArrayList<>(allSupportedMediaTypes);
        MediaType.sortBySpecificity(result);
        return Collections.unmodifiableList(result);
    }


}
