package cc.melvilor.mirage.restful.http;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 从 http 请求的 Multipart 部分检索上传文件的组件
 */
public interface MultipartFileUpload {

    /**
     * 返回 true 是如果上传文件集合是 空的.
     */
    boolean isEmpty();

    /**
     * 返回上传的文件数。
     */
    int size();

    /**
     * 返回第一个上传文件分段。
     */
    MultipartFile get() throws IllegalArgumentException;

    /**
     * 返回关联到的上传文件分段 给定名称。
     */
    @Nullable
    MultipartFile get(String name);

    /**
     * Map 关联到的上传文件分段 给定名称。
     */
    Map<String, MultipartFile> files();

}
