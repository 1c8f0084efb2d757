/*
 * Turns a handler failure into an HTML error page for clients that accept HTML, by rendering a
 * fixed FreeMarker template through the injected engine. shouldApplyTo decides whether this
 * resolver handles the request, and doResolveException logs the cause, sets the content type and
 * returns the rendered body asynchronously.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.AbstractHandlerExceptionResolver;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.VertxInvokeHandler;
import cc.melvilor.mirage.restful.http.MediaType;
import cc.melvilor.mirage.utils.comparator.Order;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.templ.freemarker.FreeMarkerTemplateEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据 freemarker 异常解析器
 */
@Order
public class FreeMarkerTemplateExceptionHandler extends AbstractHandlerExceptionResolver {

    private static final Logger log = LoggerFactory.getLogger(FreeMarkerTemplateExceptionHandler.class);

    private final FreeMarkerTemplateEngine freeMarkerTemplateEngine;

    /**
     * 默认模板名称
     */
    public static final String DEFAULT_TEMPLATE_FILE_NAME = "mirage_error.ftl";

    public FreeMarkerTemplateExceptionHandler(FreeMarkerTemplateEngine freeMarkerTemplateEngine) {
        this.freeMarkerTemplateEngine = freeMarkerTemplateEngine;
    }

    @Override
    protected boolean shouldApplyTo(@NotNull HttpRequest request, @NotNull VertxInvokeHandler handler) {
        // Returns true at the first acceptable type compatible with text/html; an empty Accept
        // list yields false.
        List<MediaType> mediaTypes = request.headers().getAcceptableMediaTypes();
        for (MediaType mediaType : mediaTypes) {
            if (mediaType.isCompatibleWith(MediaType.TEXT_HTML)) return true;
        }
        return false;
    }

    @Override
    protected Future<Buffer> doResolveException(@NotNull HttpRequest request, @NotNull HttpResponse response,
                                                @NotNull VertxInvokeHandler handler, @NotNull Throwable cause) {
        // The content type is set before rendering starts, so it is already in place whether the
        // render succeeds or fails.
        response.headers().setContentType(MediaType.TEXT_HTML);

        // 构造异常的相关参数
        Map<String, Object> params = new HashMap<>();
        // Only the request context reaches the template; the cause itself is logged but not passed
        // in.
        params.put("context", request.context());

        if (log.isErrorEnabled()) {
            log.error("", cause);
        }

        Promise<Buffer> promise = Promise.promise();
        // The engine completes the promise, so a render failure reaches the caller as a failed
        // future.
        freeMarkerTemplateEngine.render(params, DEFAULT_TEMPLATE_FILE_NAME, promise);
        return promise.future();
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE is the far end of the int range, so under ascending ordering this
        // resolver comes last.
        return Integer.MAX_VALUE;
    }
}
