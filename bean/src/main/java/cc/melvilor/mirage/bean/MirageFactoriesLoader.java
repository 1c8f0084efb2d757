package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.utils.charSequence.StrUtil;
import cc.melvilor.mirage.utils.map.ConcurrentReferenceHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UtilityClass
public final class MirageFactoriesLoader {

    private static final Logger log = LoggerFactory.getLogger(MirageFactoriesLoader.class);

    /**
     * 标识从该位置查找工厂配置
     */
    public static final String FACTORIES_RESOURCE_LOCATION = "META-INF/mirageFactories.properties";

    /**
     * 工厂的自动配置类的键
     */
    public static final String FACTORIES_CONFIGURATION_KEY = "factories.autoConfiguration";

    /**
     * 工厂的排除组件类的键
     */
    public static final String FACTORIES_EXCLUDE_COMPONENT_KEY = "factories.excludeComponent";

    /**
     * Keyed by class loader with reference entries, so parsed results do not keep a loader alive;
     * each loader is parsed at most once until its entry is dropped.
     */
    static final Map<ClassLoader, Map<String, Set<String>>> cache = new ConcurrentReferenceHashMap<>();

    /**
     * 从 {@value FACTORIES_RESOURCE_LOCATION} 加载给定类型的工厂类的工具方法
     *
     * @param classLoader the ClassLoader to use for loading resources; can be
     *                    {@code null} to use the default
     * @see #loadFactoryNames
     */
    @NotNull
    public static Set<Class<?>> loadFactoriesExcludeComponent(@Nullable ClassLoader classLoader) {
        // Exclusion names come from the same cached file as auto-configuration, only under another
        // key.
        return loadFactories(FACTORIES_EXCLUDE_COMPONENT_KEY, classLoader);
    }

    /**
     * 从 {@value FACTORIES_RESOURCE_LOCATION} 加载给定类型的工厂类的工具方法
     *
     * @param classLoader the ClassLoader to use for loading resources; can be
     *                    {@code null} to use the default
     * @see #loadFactoryNames
     */
    @NotNull
    public static Set<Class<?>> loadFactoriesConfiguration(@Nullable ClassLoader classLoader) {
        return loadFactories(FACTORIES_CONFIGURATION_KEY, classLoader);
    }


    /**
     * 从 {@value FACTORIES_RESOURCE_LOCATION} 加载给定类型的工厂类的工具方法
     *
     * @param factoryKey  工厂的键名
     * @param classLoader the ClassLoader to use for loading resources; can be
     *                    {@code null} to use the default
     * @see #loadFactoryNames
     */
    @NotNull
    public static Set<Class<?>> loadFactories(
            @NotNull String factoryKey,
            @Nullable ClassLoader classLoader
    ) {

        // 获取当前类加载器
        ClassLoader classLoaderToUse = classLoader;
        // A null loader means the loader of this class, here and in loadFactoryNames.
        if (classLoaderToUse == null) {
            classLoaderToUse = MirageFactoriesLoader.class.getClassLoader();
        }

        Set<String> factoryValues = loadFactoryNames(factoryKey, classLoaderToUse);
        if (log.isTraceEnabled()) {
            log.trace("加载工厂配置键 {}，得到：{} ", factoryKey, factoryValues);
        }

        ClassLoader finalClassLoaderToUse = classLoaderToUse;
        // Collected into a set, so duplicate names across files give one class; order is not kept.
        return factoryValues
                .stream()
                .map(className -> {
                    try {
                        return finalClassLoaderToUse.loadClass(className);
                    } catch (ClassNotFoundException e) {
                        // The ClassNotFoundException is not passed as cause, so only the class
                        // name survives in the message.
                        throw new RuntimeException(String.format("无法加载工厂配置类：%s", className));
                    }
                }).collect(Collectors.toSet());
    }


    /**
     * 从 {@value FACTORIES_RESOURCE_LOCATION} 加载给定类型的工厂实现类名称
     *
     * @param classLoader the ClassLoader to use for loading resources; can be
     *                    {@code null} to use the default
     */
    public static Set<String> loadFactoryNames(
            @NotNull String factoryKey,
            @Nullable ClassLoader classLoader
    ) {
        // 获取当前类加载器
        ClassLoader classLoaderToUse = classLoader;
        if (classLoaderToUse == null) {
            classLoaderToUse = MirageFactoriesLoader.class.getClassLoader();
        }

        // An unknown key yields an empty set rather than null.
        Map<String, Set<String>> result = loadFactories(classLoaderToUse);
        return result.getOrDefault(factoryKey, Collections.emptySet());
    }

    /**
     * 加载并缓存所有的 META-INF 配置
     *
     * @param classLoader 类加载
     * @return 以 factoryClassName 为 key，factoryImplementationName 为 value 的 Map
     */
    @NotNull
    private static Map<String, Set<String>> loadFactories(@NotNull ClassLoader classLoader) {

        // 从缓存中找
        Map<String, Set<String>> result = cache.get(classLoader);
        // Two threads can both miss and parse; the later put wins and both results hold the same
        // content.
        if (result != null) return result;

        result = new HashMap<>();
        try {
            // Every matching file on the class path is read, and entries for the same key from
            // several files are merged.
            Enumeration<URL> urls = classLoader.getResources(FACTORIES_RESOURCE_LOCATION);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                Properties properties = new Properties();
                try (InputStream inputStream = url.openStream()) {
                    properties.load(inputStream);
                }
                for (Map.Entry<?, ?> entry : properties.entrySet()) {
                    String factoryType = (String) entry.getValue();
                    // A key with a blank value is ignored instead of registering an empty set.
                    if (StrUtil.isBlank(factoryType)) continue;

                    String factoryTypeName = ((String) entry.getKey()).trim();
                    // The split trims parts and drops empty ones, so "a, ,b" gives a and b.
                    List<String> factoryImplementationNames = StrUtil.split(factoryType, ",", true, true);
                    for (String factoryImplementationName : factoryImplementationNames) {
                        // Guards against empty parts in case the split keeps any.
                        if (StrUtil.isEmpty(factoryImplementationName)) continue;

                        result.computeIfAbsent(factoryTypeName, key -> new HashSet<>())
                                .add(factoryImplementationName);
                    }
                }
            }

            // 保存到缓存中
            cache.put(classLoader, result);
            return result;
        } catch (IOException ex) {
            // Any read failure aborts the whole load and nothing is cached, so the next call tries
            // again.
            throw new IllegalArgumentException("从 [" + FACTORIES_RESOURCE_LOCATION + "] 加载工厂配置发生例外！", ex);
        }
    }

}
