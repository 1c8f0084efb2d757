/*
 * Mutable set of request-body settings with built-in defaults. It holds a body size limit, whether
 * file uploads are handled and into which directory, whether form attributes are merged, whether
 * uploaded files are deleted at the end, and whether the body buffer is preallocated. The class
 * only stores these values, so each getter returns exactly what its setter last stored.
 */
package cc.melvilor.mirage.web.bind;

/**
 * 请求体处理相关配置
 */
public class BodyHandlerOptions {

    /**
     * One shared instance, so calling a setter on DEFAULT changes it for every holder of DEFAULT.
     */
    public static final BodyHandlerOptions DEFAULT = new BodyHandlerOptions();

    private long bodyLimit = -1;
    private boolean handleFileUploads = true;
    private String uploadsDir = "file-uploads";
    private boolean mergeFormAttributes = false;
    private boolean deleteUploadedFilesOnEnd = true;
    private boolean preallocateBodyBuffer = false;

    public long getBodyLimit() {
        return bodyLimit;
    }

    public boolean isHandleFileUploads() {
        return handleFileUploads;
    }

    public String getUploadsDir() {
        return uploadsDir;
    }

    public boolean isMergeFormAttributes() {
        return mergeFormAttributes;
    }

    public boolean isDeleteUploadedFilesOnEnd() {
        return deleteUploadedFilesOnEnd;
    }

    public boolean isPreallocateBodyBuffer() {
        return preallocateBodyBuffer;
    }

    public void setBodyLimit(long bodyLimit) {
        this.bodyLimit = bodyLimit;
    }

    public void setHandleFileUploads(boolean handleFileUploads) {
        this.handleFileUploads = handleFileUploads;
    }

    public void setUploadsDir(String uploadsDir) {
        this.uploadsDir = uploadsDir;
    }

    public void setMergeFormAttributes(boolean mergeFormAttributes) {
        this.mergeFormAttributes = mergeFormAttributes;
    }

    public void setDeleteUploadedFilesOnEnd(boolean deleteUploadedFilesOnEnd) {
        this.deleteUploadedFilesOnEnd = deleteUploadedFilesOnEnd;
    }

    public void setPreallocateBodyBuffer(boolean preallocateBodyBuffer) {
        this.preallocateBodyBuffer = preallocateBodyBuffer;
    }
}
