/*
 * Keeps an ordered list of config stores and one merged JsonObject snapshot, and answers every
 * lookup by dotted path against that snapshot, converting types and resolving ${...} placeholders
 * on the way. Subclasses load the stores in doInit and pass the result to updateConfig, which
 * swaps the snapshot only when the content differs and then calls configChange. init first loads
 * with the stores registered so far and binds EnvironmentProperties from that result. If an active
 * profile matches, init appends that profile's stores and loads a second time. Stores therefore
 * have to be registered before init, and their list order is the order getRetrieverOptions hands
 * to Vert.x.
 */
package cc.melvilor.mirage.env;

import cc.melvilor.mirage.env.bind.ConfigurationProperties;
import cc.melvilor.mirage.env.bind.EnvironmentProperties;
import cc.melvilor.mirage.env.bind.ProfilesProperties;
import cc.melvilor.mirage.env.util.ProfilesStoresUtil;
import cc.melvilor.mirage.utils.converter.TypeConverterSupport;
import cc.melvilor.mirage.utils.converter.TypeConverterSupportImpl;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vertx.config.ConfigRetrieverOptions;
import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 环境的基础实现：保存有序的配置源列表与合并后的配置，按点号路径读取并转换属性
 */
public abstract class AbstractEnvironment implements ConfigurableEnvironment {

    /**
     * Unknown keys are ignored, so config under a prefix with no matching field still binds
     * instead of failing the conversion.
     */
    private static final ObjectMapper PROPERTIES_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The final true leaves unresolvable placeholders untouched, and ":" starts a default, e.g. "x
     * ${no.such} ${none:y}" becomes "x ${no.such} y".
     */
    private static final PropertyPlaceholderHelper PLACEHOLDER_HELPER = new PropertyPlaceholderHelper("${", "}", ":", true);

    /**
     * Same syntax, but the false flag makes any unresolvable placeholder throw
     * IllegalArgumentException instead of staying in the text.
     */
    private static final PropertyPlaceholderHelper REQUIRED_PLACEHOLDER_HELPER = new PropertyPlaceholderHelper("${", "}", ":", false);

    /**
     * 配置源，后面的覆盖前面的
     */
    private final List<ConfigStore> configStores = new CopyOnWriteArrayList<>();

    /**
     * 属性类型转换器
     */
    private final TypeConverterSupport typeConverter = new TypeConverterSupportImpl();

    /**
     * 当前合并后的配置
     */
    private volatile JsonObject config = new JsonObject();

    /**
     * 基础应用环境配置
     */
    private EnvironmentProperties environmentProperties = new EnvironmentProperties();

    /**
     * 加载配置源：加载后读取 {@link EnvironmentProperties}，active 指定了某个 profile 时注册它的配置源并重新加载
     */
    @Override
    public void init() {
        // The first load can only see stores registered before init, which is where the active
        // profile and the profile list come from.
        doInit();
        environmentProperties = bindProperties(EnvironmentProperties.class);
        String active = environmentProperties.getActive();
        // With no active id or no profile list, the first load is final and no second load
        // happens.
        if (Objects.isNull(active) || Objects.isNull(environmentProperties.getProfiles())) {
            return;
        }
        for (ProfilesProperties profile : environmentProperties.getProfiles()) {
            // The first profile whose id matches wins, and the return below stops the search, so
            // later profiles with the same id are ignored.
            if (active.equals(profile.getId())) {
                // Profile stores go to the end of the list, so they take precedence over every
                // store registered before init.
                ProfilesStoresUtil.parse(profile.getStores()).forEach(this::registerConfig);
                // Reloading and rebinding makes getEnvironmentProperties reflect the profile's own
                // values. The profile list is not searched again, so an active id changed by the
                // profile's stores does not start another profile.
                doInit();
                environmentProperties = bindProperties(EnvironmentProperties.class);
                return;
            }
        }
    }

    /**
     * 按当前的配置源加载配置，并通过 {@link #updateConfig(JsonObject)} 应用
     */
    protected abstract void doInit();

    /**
     * 按注册顺序把配置源转换为 vertx 的配置获取选项
     */
    @NotNull
    public ConfigRetrieverOptions getRetrieverOptions() {
        ConfigRetrieverOptions options = new ConfigRetrieverOptions();
        for (ConfigStore configStore : configStores) {
            options.addStore(configStore.getConfigStoreOptions());
        }
        return options;
    }

    /**
     * 应用新加载的配置：与当前配置不同时替换并调用 {@link #configChange(JsonObject, JsonObject)}
     */
    protected Future<Void> updateConfig(@NotNull JsonObject newConfig) {
        JsonObject oldConfig = config;
        // JsonObject.equals compares content, so a reload that produces the same values, such as
        // an unchanged file polled again, does not call configChange.
        if (oldConfig.equals(newConfig)) {
            return Future.succeededFuture();
        }
        // The volatile field is written before configChange runs, so readers during and after the
        // callback already see the new values.
        config = newConfig;
        return configChange(oldConfig, newConfig);
    }

    /**
     * 配置发生变化时调用
     */
    protected Future<Void> configChange(JsonObject oldConfig, JsonObject newConfig) {
        return Future.succeededFuture();
    }

    /**
     * 基础应用环境配置
     */
    @NotNull
    public EnvironmentProperties getEnvironmentProperties() {
        return environmentProperties;
    }

    /**
     * 把 {@link ConfigurationProperties} 前缀下的配置绑定到属性类，没有配置时为默认实例
     */
    @NotNull
    protected <T> T bindProperties(@NotNull Class<T> propertiesClass) {
        // The class must carry @ConfigurationProperties. Otherwise getAnnotation returns null and
        // this line throws NullPointerException.
        String prefix = propertiesClass.getAnnotation(ConfigurationProperties.class).prefix();
        Object value = getProperty(prefix);
        // A missing or non-object value under the prefix binds from an empty map, which gives a
        // default instance instead of null.
        Object source = value instanceof JsonObject ? ((JsonObject) value).getMap() : new JsonObject().getMap();
        return PROPERTIES_MAPPER.convertValue(source, propertiesClass);
    }

    @Override
    public void registerConfig(ConfigStore configStore) {
        configStores.add(configStore);
    }

    @Override
    public void registerConfigToHead(ConfigStore configStore) {
        configStores.add(0, configStore);
    }

    @Override
    public void registerConfigBeforeOf(ConfigStore configStore, ConfigStore anchorStore) {
        // The new store takes the anchor's index and pushes the anchor one place back, e.g. [yaml,
        // file] becomes [yaml, props, file].
        configStores.add(anchorIndex(anchorStore), configStore);
    }

    @Override
    public void registerConfigAfterOf(ConfigStore configStore, ConfigStore anchorStore) {
        // Inserting at index + 1 puts the store directly behind the anchor, so it overrides the
        // anchor and is overridden by everything after it.
        configStores.add(anchorIndex(anchorStore) + 1, configStore);
    }

    private int anchorIndex(ConfigStore anchorStore) {
        // indexOf matches with equals, and a store that is not registered is rejected instead of
        // being inserted at position -1.
        int index = configStores.indexOf(anchorStore);
        if (index < 0) {
            throw new IllegalArgumentException("配置源未注册：" + anchorStore);
        }
        return index;
    }

    @Override
    public boolean containsProperty(@NotNull String key) {
        return Objects.nonNull(getProperty(key));
    }

    @Override
    @Nullable
    public Object getProperty(@NotNull String key) {
        return find(config, key);
    }

    /**
     * 按点号路径查找：当前层存在完整的键时直接取值，否则逐段进入子对象
     */
    @Nullable
    private static Object find(@NotNull JsonObject object, @NotNull String key) {
        // The whole key is tried first, so flat keys that contain dots, such as "a.b": 1, are
        // found without walking into nested objects.
        if (object.containsKey(key)) {
            return object.getValue(key);
        }
        // Each dot splits the key into a prefix and a rest, trying shorter prefixes first; i > 0
        // skips a dot at position 0. Example: key "a.b.c" on {"a":{"b":{"c":1}}} takes "a" and
        // recurses with "b.c", then "b" and "c", and returns 1. On {"a.b":{"c":2}} the "a" prefix
        // misses, and the next dot finds "a.b" and returns 2.
        for (int i = key.indexOf('.'); i > 0; i = key.indexOf('.', i + 1)) {
            Object child = object.getValue(key.substring(0, i));
            if (child instanceof JsonObject) {
                Object value = find((JsonObject) child, key.substring(i + 1));
                // A null from one branch does not end the search, because a longer prefix may
                // still match. A stored JSON null therefore counts as missing.
                if (Objects.nonNull(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    @NotNull
    public Object getProperty(@NotNull String key, @NotNull Object defaultValue) {
        Object value = getProperty(key);
        // The default replaces only a null lookup, so an empty string or 0 found in the config is
        // returned as is.
        return Objects.isNull(value) ? defaultValue : value;
    }

    @Override
    @Nullable
    public <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType) {
        return convert(getProperty(key), targetType, null);
    }

    @Override
    @Nullable
    public <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor) {
        return convert(getProperty(key), null, typeDescriptor);
    }

    @Nullable
    private <T> T convert(@Nullable Object value, @Nullable Class<T> targetType, @Nullable TypeDescriptor typeDescriptor) {
        // JsonObject and JsonArray are unwrapped to Map and List so the converter gets plain
        // collections, e.g. server.hosts read as List gives ["a", "b"].
        if (value instanceof JsonObject) value = ((JsonObject) value).getMap();
        if (value instanceof JsonArray) value = ((JsonArray) value).getList();
        return typeConverter.convertIfNecessary(value, targetType, typeDescriptor);
    }

    @Override
    @NotNull
    public <T> T getProperty(@NotNull String key, @NotNull Class<T> targetType, @NotNull T defaultValue) {
        T value = getProperty(key, targetType);
        return Objects.isNull(value) ? defaultValue : value;
    }

    @Override
    @NotNull
    public <T> T getProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor, @NotNull T defaultValue) {
        T value = getProperty(key, typeDescriptor);
        return Objects.isNull(value) ? defaultValue : value;
    }

    @Override
    @NotNull
    public Object getRequiredProperty(@NotNull String key) throws IllegalStateException {
        return required(key, getProperty(key));
    }

    @Override
    @NotNull
    public <T> T getRequiredProperty(@NotNull String key, @NotNull Class<T> targetType) throws IllegalStateException {
        return required(key, getProperty(key, targetType));
    }

    @Override
    @NotNull
    public <T> T getRequiredProperty(@NotNull String key, @NotNull TypeDescriptor typeDescriptor) throws IllegalStateException {
        return required(key, getProperty(key, typeDescriptor));
    }

    @NotNull
    private static <T> T required(@NotNull String key, @Nullable T value) {
        // Any null, whether the key is absent or the lookup for it produced null, is reported with
        // the key in the message.
        if (Objects.isNull(value)) {
            throw new IllegalStateException("必需的属性 [" + key + "] 不存在");
        }
        return value;
    }

    @Override
    @NotNull
    public String resolvePlaceholders(@NotNull String text) {
        return PLACEHOLDER_HELPER.replacePlaceholders(text, this::getPlaceholderValue);
    }

    @Override
    @NotNull
    public String resolveRequiredPlaceholders(@NotNull String text) throws IllegalArgumentException {
        return REQUIRED_PLACEHOLDER_HELPER.replacePlaceholders(text, this::getPlaceholderValue);
    }

    @Nullable
    private String getPlaceholderValue(@NotNull String key) {
        // Placeholder values go through String conversion, so a number such as 9090 is inserted
        // into the text as "9090".
        return getProperty(key, String.class);
    }

}
