/*
 * Finds component classes by walking packages. Classes from the ClassScanner, or classes given
 * directly, are checked for @Component, which yields a BeanKey with a qualifier, and for
 * @ComponentScan, whose packages are scanned in the next round. Both public entry points start a
 * fresh set of seen classes that all recursive calls share, so each class is examined at most once
 * per findBeanKeys call. Recursion ends when a round finds no unseen class carrying
 * @ComponentScan, and keys from all rounds are merged into one set.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.BeanKeyLoader;
import cc.melvilor.mirage.bean.ClassScanner;
import cc.melvilor.mirage.bean.QualifierHandler;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.bind.ComponentScan;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.collection.ArrayUtil;
import cc.melvilor.mirage.utils.collection.CollUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link BeanKeyLoader} 注解标注加载实现，扫描配置包中的bean类
 */
public class AnnotationBeanKeyLoader implements BeanKeyLoader {

    private static final Logger log = LoggerFactory.getLogger(AnnotationBeanKeyLoader.class);

    private static final Class<Component> COMPONENT_ANNOTATION = Component.class;
    private static final Class<ComponentScan> COMPONENT_SCAN_ANNOTATION = ComponentScan.class;

    /**
     * 类扫描器
     */
    @NotNull
    private final ClassScanner classScanner;

    /**
     * 限定符号解析器
     */
    @NotNull
    private final QualifierHandler qualifierHandler;

    public AnnotationBeanKeyLoader(@NotNull ClassScanner classScanner, @NotNull QualifierHandler qualifierHandler) {
        this.classScanner = classScanner;
        this.qualifierHandler = qualifierHandler;
    }

    @Override
    public Set<BeanKey> findBeanKeys(@NotNull String @NotNull ... basePackages) {
        // A new seen-class set is made per call, so separate calls rescan everything.
        return doFindBeanKeys(new HashSet<>(), basePackages);
    }

    @Override
    public Set<BeanKey> findBeanKeys(@NotNull Class<?> @NotNull ... baseClasses) {
        return doFindBeanKeys(new HashSet<>(), baseClasses);
    }

    /**
     * 扫描指定包下所有的类
     * <p>对扫描到的类进行过滤，获取需要创建bean的类</p>
     * <p>如果扫描的类中存在{@link ComponentScan}注解，则把为此注解配置的包放入到下一次扫描中</p>
     *
     * @param classSet     已扫描的类的集合
     * @param basePackages 基本包路径
     * @return 需要创建的bean的类集合
     */
    protected Set<BeanKey> doFindBeanKeys(@NotNull Set<Class<?>> classSet, @NotNull String @NotNull ... basePackages) {
        // Package names are turned into classes by the scanner, and those classes then go through
        // the same class-based filtering.
        return doFindBeanKeys(classSet, classScanner.findClasses(basePackages).toArray(Class[]::new));
    }


    /**
     * 对类进行筛选，返回筛选结果集
     * <ul>
     *     <li>递归扫描</li>
     *     <li>类标注{@link Component}时，需要创建bean</li>
     *     <li>类标注{@link ComponentScan}时，需要把配置包路径中扫描的类加入到下一次处理中</li>
     * </ul>
     *
     * @param classSet    已扫描的类的集合
     * @param baseClasses 扫描类
     * @return 需要创建的bean key
     */
    protected Set<BeanKey> doFindBeanKeys(@NotNull Set<Class<?>> classSet, @NotNull Class<?> @NotNull ... baseClasses) {
        // Timing is taken only when debug is enabled; otherwise start stays 0 and is not read.
        long start = log.isDebugEnabled() ? System.currentTimeMillis() : 0;
        // The initial capacity equals the class count with a load factor of 1, so the set does not
        // resize even if every class is a component.
        Set<BeanKey> beanKeySet = new HashSet<>(baseClasses.length, 1);

        final Set<String> scanBasePackages = new HashSet<>();
        final Set<Class<?>> scanBasePackageClasses = new HashSet<>();
        for (Class<?> clazz : baseClasses) {

            // 排除已经扫描过的类
            if (!classSet.contains(clazz)) {
                classSet.add(clazz);
            } else continue;

            AnnotatedElementMetadata annotatedMetadata = AnnotatedElementUtils.getAnnotatedMetadata(clazz);

            if (annotatedMetadata.isAnnotationPresent(COMPONENT_ANNOTATION)) {
                beanKeySet.add(new BeanKey(clazz, qualifierHandler.getQualifier(clazz)));
            }
            // A class can be both a component and a scan root, and the two checks run
            // independently.
            if (annotatedMetadata.isAnnotationPresent(COMPONENT_SCAN_ANNOTATION)) {
                ComponentScan annotation = Objects.requireNonNull(annotatedMetadata.getAnnotation(COMPONENT_SCAN_ANNOTATION));
                String[] basePackages = annotation.scanBasePackages();
                Class<?>[] basePackageClasses = annotation.scanBasePackageClasses();

                // 如果没有设置扫描的包，则扫描注解标注当前类所在的包
                if (ArrayUtil.isEmpty(basePackages) && ArrayUtil.isEmpty(basePackageClasses)) {
                    basePackages = new String[]{ClassUtil.getPackageName(clazz)};
                }

                // Packages from all scan roots in this round are merged into sets, so a package
                // named by several roots is scanned once in the next round.
                scanBasePackages.addAll(Arrays.asList(basePackages));
                scanBasePackageClasses.addAll(Arrays.asList(basePackageClasses));
            }
        }

        if (log.isDebugEnabled()) {
            long stop = System.currentTimeMillis();
            log.debug("在 {} 个类中扫描组件类耗时 {} ms，扫描到 {} 个组件类", baseClasses.length, stop - start, beanKeySet.size());
        }

        // 执行递归扫描基本包
        if (CollUtil.isNotEmpty(scanBasePackages)) {
            beanKeySet.addAll(doFindBeanKeys(classSet, scanBasePackages.toArray(String[]::new)));
        }

        // 执行递归扫描基本包类
        if (CollUtil.isNotEmpty(scanBasePackageClasses)) {
            // Each marker class contributes only its package name; the class itself is examined
            // only if the scanner returns it for that package.
            beanKeySet.addAll(doFindBeanKeys(classSet, scanBasePackageClasses.stream().map(ClassUtil::getPackageName).toArray(String[]::new)));
        }

        return beanKeySet;
    }

}
