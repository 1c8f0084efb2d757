package cc.melvilor.mirage.restful.http;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 策略接口，指定可以将 http 请求转换的转换器，以及生成 http 响应。
 *
 */
public interface HttpMessageConverter<T> {

    /**
     * 返回此 HttpMessageConverter 支持的 MediaType 对象。
     *
     * @return 支持的媒体类型
     */
    List<MediaType> getSupportedMediaTypes();


    /**
     * 指示此转换器是否可以读取指定的类。
     *
     * @param paramType   要读取的参数
     * @param clazz       要读取到的目标类型
     * @param mediaType   要读取的媒体类型，或 {@code null} 如果没有定义指定
     * 特定的
     */
    boolean canRead(MethodParameter paramType, Class<?> clazz, @Nullable MediaType mediaType);

    /**
     * 读取一个指定类型的对象 {@link HttpRequest}
     *
     * @param paramType  要读取的参数
     * @param requestMsg 输入消息
     */
    Future<T> read(MethodParameter paramType, Class<? extends T> clazz, HttpRequest requestMsg);


    /**
     * 表示此转换器是否可以将给定类转换为给定的媒体类型。
     *
     * @param type      要转换的类
     * @param mediaType 写入的媒体类型。可能是 {@code null} 以指示媒体类型不是事先指定。
     * @return {@code true} 如果可以写入;{@code false} 否则
     */
    boolean canWrite(Class<?> type, @Nullable MediaType mediaType);

    /**
     * 将给定对象写入 {@link HttpResponse}
     *
     * @param t           要写的对象
     * @param contentType 写入的内容类型，或者 {@code null} 如果内容类型是 不是提前知道。
     * @param responseMsg 输出消息
     */
    Future<Buffer> write(T t, @Nullable MediaType contentType, HttpResponse responseMsg);

}
