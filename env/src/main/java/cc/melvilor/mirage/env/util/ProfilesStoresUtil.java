package cc.melvilor.mirage.env.util;

import cc.melvilor.mirage.env.ConfigStore;
import cc.melvilor.mirage.env.ConfigStoreTypeProperties;
import cc.melvilor.mirage.env.bind.ProfilesStoresProperties;
import cc.melvilor.mirage.env.support.ClasspathTypeProperties;
import cc.melvilor.mirage.env.support.FileTypeProperties;
import cc.melvilor.mirage.env.support.HttpTypeProperties;
import cc.melvilor.mirage.env.support.JsonConfigStore;
import cc.melvilor.mirage.env.support.PropertiesConfigStore;
import cc.melvilor.mirage.env.support.YamlConfigStore;
import cc.melvilor.mirage.utils.charSequence.StrUtil;
import cc.melvilor.mirage.utils.collection.CollUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 配置仓库转换工具
 */
public class ProfilesStoresUtil {

    /**
     * Prefixes are matched with the double slash included. The classpath and file prefixes are
     * removed before building their properties, while http and https paths are passed on whole.
     */
    public static final String CLASSPATH_PREFIX = "classpath://";
    public static final String FILE_PREFIX = "file://";
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";

    public static final String PROPERTIES_SUFFIX = ".properties";
    public static final String JSON_SUFFIX = ".json";
    public static final String YAML_SUFFIX = ".yaml";
    public static final String YML_SUFFIX = ".yml";

    /**
     * 将自定义配置文件仓库转换为核心高级抽象的配置仓库信息
     *
     * @param stores 自定义配置文件仓库
     * @return vertx 核心高级抽象的配置源信息
     */
    @NotNull
    public static List<ConfigStore> parse(@Nullable List<ProfilesStoresProperties> stores) {
        // Null or empty input returns an immutable empty list.
        if (CollUtil.isEmpty(stores)) {
            return Collections.emptyList();
        }
        List<ConfigStore> configStores = new ArrayList<>(stores.size());
        for (ProfilesStoresProperties store : stores) {
            String path = store.getPath();

            ConfigStoreTypeProperties storeTypeProperties;
            if (StrUtil.startWith(path, CLASSPATH_PREFIX)) {
                storeTypeProperties = new ClasspathTypeProperties(StrUtil.removePrefix(path, CLASSPATH_PREFIX));
            } else if (StrUtil.startWith(path, FILE_PREFIX)) {
                storeTypeProperties = new FileTypeProperties(StrUtil.removePrefix(path, FILE_PREFIX));
            } else if (StrUtil.startWith(path, HTTP_PREFIX) || StrUtil.startWith(path, HTTPS_PREFIX)) {
                try {
                    // The full URL and the entry's headers go to HttpTypeProperties. A malformed
                    // URI is rethrown as IllegalArgumentException, with the path in the message
                    // and the original exception as its cause.
                    storeTypeProperties = HttpTypeProperties.of(path, store.getHeaders());
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException(String.format("远端请求路径地址不合法：%s", path), e);
                }
            } else {
                // Any path without one of the four prefixes ends up here, before any suffix is
                // checked.
                throw new IllegalStateException(String.format("无效的配置文件前缀，目前只支持 %s，%s，%s，%s",
                        CLASSPATH_PREFIX,
                        FILE_PREFIX,
                        HTTP_PREFIX,
                        HTTPS_PREFIX
                ));
            }

            ConfigStore configStore;
            // Suffixes are checked against the full path, including the prefix. An http path
            // ending in a query such as ?v=1 matches no suffix and reaches the exception below.
            if (StrUtil.endWith(path, PROPERTIES_SUFFIX)) {
                configStore = new PropertiesConfigStore(storeTypeProperties, store.getOptional());
            } else if (StrUtil.endWith(path, JSON_SUFFIX)) {
                configStore = new JsonConfigStore(storeTypeProperties, store.getOptional());
            } else if (StrUtil.endWith(path, YAML_SUFFIX) || StrUtil.endWith(path, YML_SUFFIX)) {
                configStore = new YamlConfigStore(storeTypeProperties, store.getOptional());
            } else {
                throw new IllegalStateException(String.format("无效的配置文件后缀名，目前只支持 %s，%s，%s，%s",
                        JSON_SUFFIX,
                        PROPERTIES_SUFFIX,
                        YAML_SUFFIX,
                        YML_SUFFIX));
            }

            // Appended in input order, so the result follows the order of the configured entries.
            configStores.add(configStore);
        }
        return configStores;
    }

}
