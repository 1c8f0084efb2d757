/*
 * Holds settings for request body handling: a size limit, whether uploads are handled and where
 * they go, form attribute merging, deleting uploads at the end, and buffer preallocation. Each
 * field starts with the default shown and can be changed through its setter; the class applies
 * none of them itself.
 */
package cc.melvilor.mirage.restful.bind;

/**
 * body 请求处理器配置对象
 *
 */
public class BodyHandlerOptions {

    /**
     * DEFAULT is one shared instance with public setters, so a change made through it is seen by
     * every holder of DEFAULT.
     */
    public static final BodyHandlerOptions DEFAULT = new BodyHandlerOptions();

    /**
     * Starts at -1 until set.
     */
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

    /**
     * Stored as given, with no range check.
     */
    public void setBodyLimit(long bodyLimit) {
        this.bodyLimit = bodyLimit;
    }

    public void setHandleFileUploads(boolean handleFileUploads) {
        this.handleFileUploads = handleFileUploads;
    }

    /**
     * Stored as given, so a null or relative directory name is kept unchanged.
     */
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
