/*
 * Turns any Throwable raised during web handling into a rendered error page. The handler builds a
 * template model from the routing context and the exception message, logs the exception, and
 * renders a fixed FreeMarker template into a Buffer future.
 */
package cc.melvilor.mirage.web.bind.support;

import cc.melvilor.mirage.web.RoutingContext;
import cc.melvilor.mirage.web.bind.annotation.ExceptionHandler;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.templ.freemarker.FreeMarkerTemplateEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.annotation.Order;

/**
 * web处理异常组件，采用FreeMarker模板来渲染异常页面。
 */
@Order
public class FreeMarkerTemplateExceptionHandler {

    private final FreeMarkerTemplateEngine freeMarkerTemplateEngine;
    private static final Log logger = LogFactory.getLog(FreeMarkerTemplateExceptionHandler.class);
    /**
     * 抛出异常时候默认的 模板 处理的名称
     */
    public static final String DEFAULT_TEMPLATE_FILE_NAME = "mirage.ftl";

    public FreeMarkerTemplateExceptionHandler(FreeMarkerTemplateEngine freeMarkerTemplateEngine) {
        this.freeMarkerTemplateEngine = freeMarkerTemplateEngine;
    }

    /**
     * 传入的异常信息和上下文，通过模板引擎进行渲染模板，并返回渲染结果。
     *
     * @param cause   抛出的异常
     * @param context 发生异常的web上下文
     * @return buffer
     */
    @ExceptionHandler(Throwable.class)
    public Future<Buffer> bufferFuture(Throwable cause, RoutingContext context) {

        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        // getMessage may return null, in which case errorMessage is stored as null in the model.
        params.put("errorMessage", cause.getMessage());

        // Logged only when error level is enabled; with an empty message, the exception and its
        // stack trace carry the information.
        if (logger.isErrorEnabled()) {
            logger.error("", cause);
        }

        Promise<Buffer> promise = Promise.promise();

        // The promise serves as the render callback, so the returned future completes with the
        // page or fails with the rendering error.
        freeMarkerTemplateEngine.render(params, DEFAULT_TEMPLATE_FILE_NAME, promise);

        return promise.future();
    }

}
