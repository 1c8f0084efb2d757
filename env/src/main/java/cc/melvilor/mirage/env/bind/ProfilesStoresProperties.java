/*
 * A plain bean for one store entry of a profile, filled through its setters when profile settings
 * are bound. The path, the optional flag and the headers are held exactly as given, with no checks
 * here.
 */
package cc.melvilor.mirage.env.bind;

import java.util.Map;

/**
 * 多区域配置中的一个配置文件仓库源
 */
public class ProfilesStoresProperties {

    /**
     * 仓库路径，以 classpath://、file://、http:// 或 https:// 开头，以 .yaml、.yml、.json 或 .properties 结尾
     */
    private String path;

    /**
     * 是否可选，可选的仓库不存在时跳过
     */
    private boolean optional;

    /**
     * http 仓库请求时附带的请求头
     */
    private Map<String, String> headers;

    public void setPath(String path) {
        this.path = path;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getPath() {
        return path;
    }

    public boolean getOptional() {
        return optional;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

}
