/*
 * Builds the factory's contents at startup: classes named by the factories loader as excluded are
 * registered as exclusions first, then configuration classes and the scanned classes are loaded.
 * After that, every bean of type BeanPostProcessor is added as a post processor, and only then are
 * non-lazy beans created. Post processors are therefore in place before init creates any non-lazy
 * bean.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanKey;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个默认的通用对象工厂实现
 *
 */
public class GenericBeanFactory extends AnnotationBeanFactory {

    private static final Logger log = LoggerFactory.getLogger(GenericBeanFactory.class);

    public GenericBeanFactory(@NotNull ClassScanner classScanner) {
        super(classScanner);
    }

    public GenericBeanFactory(@NotNull ClassScanner classScanner, @NotNull ConditionHandler conditionHandler) {
        super(classScanner, conditionHandler);
    }

    public GenericBeanFactory(@NotNull ClassScanner classScanner, @NotNull QualifierHandler qualifierHandler, @NotNull ScopeHandler scopeHandler, @NotNull ConditionHandler conditionHandler) {
        super(classScanner, qualifierHandler, scopeHandler, conditionHandler);
    }

    @Override
    public void init() {
        final ClassLoader classLoader = this.getClassLoader();
        if (log.isInfoEnabled()) {
            log.info("应用对象工厂初始化开始，工厂类加载器：{}", classLoader);
        }

        // 自定义排除配置类
        final Set<Class<?>> excludeComponentClasses = MirageFactoriesLoader.loadFactoriesExcludeComponent(classLoader);
        // Exclusions are registered before either loadBean call below.
        excludeBean(excludeComponentClasses.toArray(Class[]::new));
        // 加载默认配置类
        final Set<Class<?>> configurationClasses = MirageFactoriesLoader.loadFactoriesConfiguration(classLoader);
        // Configuration classes are loaded before the registered scan classes.
        loadBean(configurationClasses.toArray(Class[]::new));
        // 加载注册的扫描类
        loadBean(scanClasses.toArray(Class[]::new));

        // 注册对象后置处理器
        final Map<String, BeanPostProcessor> beanPostProcessorMaps = getBeanByType(BeanPostProcessor.class);
        // Only beans loaded by the calls above can match this type lookup.
        addBeanPostProcessors(beanPostProcessorMaps.values());

        // 预加载实例化非懒加载的对象
        initNonLazyBean();
    }

    /**
     * Synchronized on the factory, so two callers cannot run the eager pass at once. Bean
     * descriptions are handled first and factory points second.
     */
    protected synchronized void initNonLazyBean() {
        final Collection<BeanKey> beanDescriptionBeanKeys = beanDescriptionMap.findBeanKeyBy((beanKey, beanDescription) ->
                !beanDescription.isLazy());
        // Each key is resolved by getBean so its instance is created now rather than on first
        // request.
        for (BeanKey beanKey : beanDescriptionBeanKeys) {
            getBean(beanKey);
        }

        final Collection<BeanKey> factoryPointBeanKeys = factoryPointMap.findBeanKeyBy((beanKey, factoryPoint) ->
                !factoryPoint.isLazy());
        for (BeanKey beanKey : factoryPointBeanKeys) {
            getBean(beanKey);
        }
    }

}
