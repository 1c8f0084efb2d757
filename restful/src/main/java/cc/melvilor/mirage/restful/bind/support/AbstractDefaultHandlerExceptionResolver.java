/*
 * Turns a handler failure into an HTTP error response. doResolveException logs the cause and calls
 * parseException to pick a status, but only while the response still has a 2xx status. It then
 * fills a DefaultExceptionMo with path, status, message and time, and passes it to the subclass's
 * abstract overload, which returns the body. A non-null body is written and ends the response. In
 * every case the future completes with FINISH.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.AbstractHandlerExceptionResolver;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.VertxInvokeHandler;
import cc.melvilor.mirage.restful.exception.BindingException;
import cc.melvilor.mirage.restful.exception.HttpMediaTypeException;
import cc.melvilor.mirage.restful.exception.HttpMessageNotReadableException;
import cc.melvilor.mirage.restful.exception.HttpRequestBindMissingException;
import cc.melvilor.mirage.restful.exception.HttpStatusException;
import cc.melvilor.mirage.restful.exception.InvalidMediaTypeException;
import cc.melvilor.mirage.restful.exception.InvalidMimeTypeException;
import cc.melvilor.mirage.restful.exception.InvalidRequestPathException;
import cc.melvilor.mirage.restful.exception.MethodArgumentNotValidException;
import cc.melvilor.mirage.restful.exception.ResourceNotFoundException;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的请求异常解析器
 *
 */
public abstract class AbstractDefaultHandlerExceptionResolver extends AbstractHandlerExceptionResolver {

    private static final Logger log = LoggerFactory.getLogger(AbstractDefaultHandlerExceptionResolver.class);

    /**
     * 解析发生的异常为统一的异常输出格式，对结果状态进行处理等
     *
     * @param response
     *            输出响应
     * @param cause
     *            异常
     */
    protected void parseException(@NotNull HttpResponse response, @NotNull Throwable cause) {

        // Checks run top to bottom and the first match wins, so a cause matching several branches
        // gets the earliest status. For example, a MethodArgumentNotValidException gets 422 even
        // if it were also an HttpStatusException.
        HttpResponseStatus responseStatus;
        if (cause instanceof BindingException || cause instanceof MethodArgumentNotValidException) {
            // Binding and validation failures map to 422 Unprocessable Entity.
            responseStatus = HttpResponseStatus.UNPROCESSABLE_ENTITY;
        } else if (cause instanceof HttpMediaTypeException || cause instanceof HttpMessageNotReadableException ||
                   cause instanceof InvalidMediaTypeException || cause instanceof InvalidMimeTypeException ||
                   cause instanceof InvalidRequestPathException || cause instanceof HttpRequestBindMissingException) {
            // Malformed bodies, bad media or MIME types, bad paths and missing bound values map to
            // 400.
            responseStatus = HttpResponseStatus.BAD_REQUEST;
        } else if (cause instanceof ResourceNotFoundException) {
            responseStatus = HttpResponseStatus.NOT_FOUND;
        } else if (cause instanceof HttpStatusException) {
            // An HttpStatusException supplies its own status, so a thrower can choose any code.
            responseStatus = ((HttpStatusException) cause).getStatus();
        } else {
            // Any cause not listed above, including runtime errors, maps to 500.
            responseStatus = HttpResponseStatus.INTERNAL_SERVER_ERROR;
        }

        // Code and reason phrase come from the same status, so they agree, for example 404 with
        // "Not Found".
        response.setStatusCode(responseStatus.code());
        response.setStatusMessage(responseStatus.reasonPhrase());
    }

    @Override
    protected Future<Object> doResolveException(@NotNull HttpRequest request,
                                                @NotNull HttpResponse response,
                                                @NotNull VertxInvokeHandler handler,
                                                @NotNull Throwable cause) {

        // Logs the full stack trace with an empty message.
        if (log.isErrorEnabled()) {
            log.error("", cause);
        }

        // Only a success status is replaced. An error status set earlier is kept, such as the 400
        // that handleMissingValue in the named-value resolver sets before throwing. For example,
        // status 200 with a ResourceNotFoundException becomes 404, while an existing 400 stays
        // 400.
        if (200 <= response.getStatusCode() && response.getStatusCode() < 300) {
            parseException(response, cause);
        }

        // The model is built after the status is settled, so its status fields match what the
        // client will receive.
        DefaultExceptionMo defaultExceptionMo = new DefaultExceptionMo();
        defaultExceptionMo.setPath(request.context().normalizedPath());
        defaultExceptionMo.setStatus(response.getStatusCode());
        defaultExceptionMo.setStatusMessage(response.getStatusMessage());
        // A cause with a null message gets "" so the body never carries null here.
        defaultExceptionMo.setErrorMsg(Optional.ofNullable(cause.getMessage()).orElse(""));
        // Date.toString formats in the JVM default time zone, not ISO-8601.
        defaultExceptionMo.setCurrentDateTime(new Date().toString());

        // A null body means the subclass has handled output itself or wants none, and the response
        // is not ended here.
        return doResolveException(request, response, handler, cause, defaultExceptionMo).compose(res -> {
            if (Objects.nonNull(res)) {
                // The Promise turns the callback form of end into a future, so a failed write
                // fails the returned future.
                Promise<Void> promise = Promise.promise();
                response.end(res, promise);
                return promise.future().map(r -> FINISH);
            }
            return Future.succeededFuture(FINISH);
        });
    }

    /**
     * 真正的处理异常
     *
     * @param request
     *            当前请求对象
     * @param response
     *            本次响应对象
     * @param handler
     *            本次调用所选择的处理器
     * @param cause
     *            发生的异常
     * @param defaultExceptionMo
     *            形成的默认异常输出vo
     * @return 需要输出到响应的内容，为 {@code null} 时不写出响应
     */
    protected abstract Future<Buffer> doResolveException(@NotNull HttpRequest request,
                                                         @NotNull HttpResponse response,
                                                         @NotNull VertxInvokeHandler handler,
                                                         @NotNull Throwable cause,
                                                         @NotNull DefaultExceptionMo defaultExceptionMo);

    /**
     * 默认的异常实体对象
     */
    @SuppressWarnings("unused")
    protected static class DefaultExceptionMo {

        /**
         * Mutable holder filled once in doResolveException and handed to the subclass. The getters
         * let the subclass, or a bean-based serializer, read the fields.
         */
        private String path;

        /**
         * Integer status code read back from the response after parseException.
         */
        private int status;

        private String statusMessage;

        private String errorMsg;

        /**
         * Text from Date.toString, not a machine-parsable timestamp.
         */
        private String currentDateTime;

        public void setPath(String path) {
            this.path = path;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setCurrentDateTime(String currentDateTime) {
            this.currentDateTime = currentDateTime;
        }

        public String getPath() {
            return path;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getCurrentDateTime() {
            return currentDateTime;
        }
    }

}
