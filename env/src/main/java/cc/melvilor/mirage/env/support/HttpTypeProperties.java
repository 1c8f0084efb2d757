/*
 * Builds settings for a remote http or https store by splitting a URL into host, port, path with
 * query, an ssl flag and optional headers. Instances come only from the factory method.
 */
package cc.melvilor.mirage.env.support;

import cc.melvilor.mirage.env.ConfigStoreTypeEnum;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;

import io.vertx.core.json.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 远程 http(s) 配置源属性
 */
public class HttpTypeProperties implements ConfigStoreTypeProperties {

    private final JsonObject properties;

    private HttpTypeProperties(JsonObject properties) {
        this.properties = properties;
    }

    /**
     * 由 http(s) 地址与请求头构建
     *
     * @throws URISyntaxException 地址不合法时
     */
    @NotNull
    public static HttpTypeProperties of(@NotNull String url, @Nullable Map<String, String> headers) throws URISyntaxException {
        URI uri = new URI(url);
        // Any scheme other than https, including plain http, sets ssl to false.
        boolean ssl = "https".equalsIgnoreCase(uri.getScheme());
        // A URL without a host, such as a relative path, is rejected here rather than when the
        // store is loaded.
        if (Objects.isNull(uri.getHost())) {
            throw new URISyntaxException(url, "缺少主机名");
        }
        // An empty or missing path becomes "/".
        String path = Objects.isNull(uri.getRawPath()) || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        JsonObject properties = new JsonObject()
                .put("host", uri.getHost())
                .put("port", uri.getPort() > 0 ? uri.getPort() : ssl ? 443 : 80)
                .put("path", Objects.isNull(uri.getRawQuery()) ? path : path + "?" + uri.getRawQuery())
                .put("ssl", ssl);
        // Map.copyOf takes a snapshot of the headers and throws NullPointerException on a null key
        // or value.
        if (Objects.nonNull(headers)) properties.put("headers", new JsonObject(Map.copyOf(headers)));
        return new HttpTypeProperties(properties);
    }

    @Override
    public ConfigStoreTypeEnum getType() {
        return ConfigStoreTypeEnum.http;
    }

    @Override
    public JsonObject getProperties() {
        return properties;
    }

}
