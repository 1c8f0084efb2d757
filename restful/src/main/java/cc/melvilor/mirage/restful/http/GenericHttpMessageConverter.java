package cc.melvilor.mirage.restful.http;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;

import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;

/**
 * 扩展 {@link HttpMessageConverter} 接口以指定转换可以从指定类型转换的方式。以及转为指定的类型
 */
public interface GenericHttpMessageConverter<T> extends HttpMessageConverter<T> {

    /**
     * 指示此转换器是否可以将指定类型转为可读取的类型
     *
     * @param paramType   要读取的参数
     * @param targetType  要读取到的目标类型（通常是一个 {@link Class} 实例），或者  null 如果事先不知道类型
     * @param contextClass 读取操作定位到的目标容器类（可能是  null）
     * @param mediaType   要读取的内容类型，或者  null 如果没有定义指定
     * 特定的
     */
    boolean canRead(MethodParameter paramType, Type targetType, @Nullable Class<?> contextClass, @Nullable MediaType mediaType);

    /**
     * 读取一个指定类型的对象 {@link HttpRequest}
     *
     * @param paramType   要读取的参数
     * @param targetType  要读取到的目标类型
     * @param contextClass 读取操作定位到的目标容器类（可能是  null）
     * @param request     HTTP 输入消息
     */
    Future<T> read(MethodParameter paramType, Type targetType, @Nullable Class<?> contextClass, HttpRequest request);


    /**
     * 表示此转换器是否可以将给定对象写入给定媒体类型
     *
     * @param type       要转换的类型
     * @param clazz      要转换的对象类型
     * @param mediaType  写入的媒体类型。可能是 {@code null} 以指示媒体类型不是事先指定。
     * @return {@code true} 如果可以写入; {@code false} 否则
     */
    boolean canWrite(@Nullable Type type, Class<?> clazz, @Nullable MediaType mediaType);

    /**
     * 将给定对象写入 {@link HttpResponse}
     *
     * @param t    要写的对象
     * @param type 要写入的对象类型（可能是 {@code null}如果类型事先不知道）。
     * @param mediaType  写入的内容类型，或者 {@code null} 如果内容类型是 不是提前知道。
     * @param response  输出消息
     */
    Future<Buffer> write(T t, @Nullable Type type, @Nullable MediaType mediaType, HttpResponse response);

}
