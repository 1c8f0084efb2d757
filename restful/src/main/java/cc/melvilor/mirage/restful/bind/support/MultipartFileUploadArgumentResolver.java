/*
 * Supplies the request's uploaded files to handler parameters that both carry @FileUpload and are
 * of type MultipartFileUpload or a subtype. Every upload in the request is handed over at once, so
 * selecting a single file is left to the handler.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HandleMethodArgumentResolver;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.restful.bind.annotation.FileUpload;
import cc.melvilor.mirage.restful.http.MultipartFileUpload;
import cc.melvilor.mirage.utils.MethodParameter;

import io.vertx.core.Future;

import org.jetbrains.annotations.Nullable;

/**
 * 解析标注 {@link FileUpload} 的 {@link MultipartFileUpload} 参数：请求中的上传文件
 */
public class MultipartFileUploadArgumentResolver implements HandleMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Both conditions are required; an annotated parameter of another type goes to a different
        // resolver.
        return parameter.hasParameterAnnotation(FileUpload.class)
                && MultipartFileUpload.class.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Future<Object> resolveArgument(HttpRequest request, MethodParameter parameter, @Nullable WebDataBinderFactory binderFactory) {
        // Annotation attributes and the binder factory are ignored; the result does not depend on
        // them.
        return Future.succeededFuture(request.fileUploads());
    }

}
