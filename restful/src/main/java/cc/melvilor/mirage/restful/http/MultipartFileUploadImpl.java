/*
 * Collects the files uploaded in a Vert.x routing context, keyed by form field name in upload
 * order. Each upload is wrapped in a nested adapter that forwards metadata and cancel or delete
 * calls to the Vert.x FileUpload. The adapter reads content asynchronously from the stored upload
 * file through the Vert.x file system. The map is filled once in the constructor; files() exposes
 * it directly. get() without a name returns the first upload, and throws when the request has
 * none.
 */
package cc.melvilor.mirage.restful.http;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.RoutingContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 基于 vertx 路由上下文中已上传文件的 {@link MultipartFileUpload}
 */
public class MultipartFileUploadImpl implements MultipartFileUpload {

    /**
     * 按表单字段名排列的上传文件
     */
    private final Map<String, MultipartFile> files = new LinkedHashMap<>();

    public MultipartFileUploadImpl(@NotNull RoutingContext routingContext) {
        List<FileUpload> fileUploads = routingContext.fileUploads();
        for (FileUpload fileUpload : fileUploads) {
            // putIfAbsent keeps only the first file per field name, e.g. two uploads under "file"
            // leave just the first one reachable.
            files.putIfAbsent(fileUpload.name(), new VertxMultipartFile(routingContext.vertx(), fileUpload));
        }
    }

    @Override
    public boolean isEmpty() {
        return files.isEmpty();
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public MultipartFile get() throws IllegalArgumentException {
        if (files.isEmpty()) {
            throw new IllegalArgumentException("请求中没有上传文件");
        }
        // LinkedHashMap order makes this the first field uploaded.
        return files.values().iterator().next();
    }

    @Nullable
    @Override
    public MultipartFile get(String name) {
        // Returns null when no file was uploaded under that field name.
        return files.get(name);
    }

    @Override
    public Map<String, MultipartFile> files() {
        // The live map is returned, so changes made through it change what get and size report.
        return files;
    }

    /**
     * 委托给 vertx {@link FileUpload} 的上传文件，内容从上传目录中的文件读取
     */
    private static class VertxMultipartFile implements MultipartFile {

        private final Vertx vertx;

        private final FileUpload fileUpload;

        private VertxMultipartFile(Vertx vertx, FileUpload fileUpload) {
            this.vertx = vertx;
            this.fileUpload = fileUpload;
        }

        @Override
        public Future<Buffer> readBuf() {
            // Reads the whole stored file into memory asynchronously; the future fails if the file
            // has been deleted or cannot be read.
            return vertx.fileSystem().readFile(fileUpload.uploadedFileName());
        }

        @Override
        public String name() {
            return fileUpload.name();
        }

        @Override
        public String uploadedFileName() {
            return fileUpload.uploadedFileName();
        }

        @Override
        public String fileName() {
            return fileUpload.fileName();
        }

        @Override
        public long size() {
            return fileUpload.size();
        }

        @Override
        public String contentType() {
            return fileUpload.contentType();
        }

        @Override
        public String contentTransferEncoding() {
            return fileUpload.contentTransferEncoding();
        }

        @Override
        public String charSet() {
            return fileUpload.charSet();
        }

        @Override
        public boolean cancel() {
            // Delegates to Vert.x; the result is what FileUpload.cancel reports.
            return fileUpload.cancel();
        }

        @Override
        public Future<Void> delete() {
            // Removes the stored upload file through Vert.x; later readBuf calls on this file will
            // fail.
            return fileUpload.delete();
        }

    }

}
