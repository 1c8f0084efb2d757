package cc.melvilor.mirage.restful.http;

import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.FileUpload;

/**
 * {@link FileUpload} 的一层简单封装以方便使用
 */
public interface MultipartFile extends FileUpload {

    /**
     * 读取到字节缓冲区
     */
    Future<Buffer> readBuf();

}
