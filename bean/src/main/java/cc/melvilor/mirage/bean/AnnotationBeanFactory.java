/*
 * Keeps a registry of bean descriptions, factory points and ready singleton instances, and builds
 * beans on demand. Classes or class names go through the key loader and are filtered by
 * exclusions, existing descriptions and the condition handler. Each surviving key adds its
 * description plus the factory points of its @Bean methods. A lookup merges the three registries
 * into candidate keys, and getBean accepts at most one match. Creation resolves every dependency
 * through getBean again, then runs aware callbacks, post-processors and init. Exclusions are
 * checked only when keys are registered, so they must be set before the loading they should
 * affect.
 */
package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.aware.BeanFactoryAware;
import cc.melvilor.mirage.bean.aware.BeanNameAware;
import cc.melvilor.mirage.bean.bind.ExcludeComponent;
import cc.melvilor.mirage.bean.exception.BeanCannotBeOverriddenException;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;
import cc.melvilor.mirage.bean.impl.AnnotationBeanDescriptionHandler;
import cc.melvilor.mirage.bean.impl.AnnotationBeanKeyLoader;
import cc.melvilor.mirage.bean.impl.AnnotationFactoryPointHandler;
import cc.melvilor.mirage.bean.impl.AnnotationQualifierHandler;
import cc.melvilor.mirage.bean.impl.AnnotationScopeHandler;
import cc.melvilor.mirage.bean.impl.BeanDescriptionMapImpl;
import cc.melvilor.mirage.bean.impl.DefaultConditionHandler;
import cc.melvilor.mirage.bean.impl.ExcludeBeanKeyInfoImpl;
import cc.melvilor.mirage.bean.impl.FactoryPointMapImpl;
import cc.melvilor.mirage.bean.impl.ObjectProviderImpl;
import cc.melvilor.mirage.bean.impl.SingletonBeanInstanceMapImpl;
import cc.melvilor.mirage.bean.meta.BeanDescription;
import cc.melvilor.mirage.bean.meta.BeanInjectionPoint;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;
import cc.melvilor.mirage.bean.meta.ProviderBeanKey;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 基于注解的 bean 工厂：扫描 {@link cc.melvilor.mirage.bean.bind.Component} 类注册 bean 描述，
 * 把 {@link cc.melvilor.mirage.bean.bind.Bean} 方法注册为工厂点，按需创建、注入并缓存单例
 */
public class AnnotationBeanFactory implements ConfigurableBeanFactory, BeanDescriptionRegistry {

    /**
     * 类扫描器
     */
    @NotNull
    protected final ClassScanner classScanner;

    /**
     * 条件处理器，决定 bean 与工厂点是否注册
     */
    @NotNull
    protected final ConditionHandler conditionHandler;

    /**
     * bean key 加载器
     */
    @NotNull
    protected final BeanKeyLoader beanKeyLoader;

    /**
     * bean 描述处理器
     */
    @NotNull
    protected final BeanDescriptionHandler beanDescriptionHandler;

    /**
     * 工厂点处理器
     */
    @NotNull
    protected final FactoryPointHandler factoryPointHandler;

    /**
     * bean 描述注册表
     */
    protected final BeanDescriptionMap beanDescriptionMap = new BeanDescriptionMapImpl();

    /**
     * 方法工厂注册表
     */
    protected final FactoryPointMap factoryPointMap = new FactoryPointMapImpl();

    /**
     * 单例 bean 实例
     */
    protected final SingletonBeanInstanceMap singletonBeanInstanceMap = new SingletonBeanInstanceMapImpl();

    /**
     * 排除的 bean key
     */
    protected final ExcludeBeanKeyInfo excludeBeanKeyInfo = new ExcludeBeanKeyInfoImpl();

    /**
     * 初始化时加载的扫描类
     */
    protected final Set<Class<?>> scanClasses = new LinkedHashSet<>();

    /**
     * bean 后置处理器
     */
    protected final List<BeanPostProcessor> beanPostProcessors = new CopyOnWriteArrayList<>();

    /**
     * 每个线程正在创建的 bean，用于发现循环依赖
     */
    private final ThreadLocal<BeanCreating> beanCreating = ThreadLocal.withInitial(BeanCreating::new);

    /**
     * Uses the condition handler that accepts every bean and factory point.
     */
    public AnnotationBeanFactory(@NotNull ClassScanner classScanner) {
        this(classScanner, new DefaultConditionHandler());
    }

    /**
     * Uses the annotation-based qualifier and scope handlers.
     */
    public AnnotationBeanFactory(@NotNull ClassScanner classScanner, @NotNull ConditionHandler conditionHandler) {
        this(classScanner, new AnnotationQualifierHandler(), new AnnotationScopeHandler(), conditionHandler);
    }

    public AnnotationBeanFactory(@NotNull ClassScanner classScanner, @NotNull QualifierHandler qualifierHandler,
                                 @NotNull ScopeHandler scopeHandler, @NotNull ConditionHandler conditionHandler) {
        this.classScanner = classScanner;
        this.conditionHandler = conditionHandler;
        // One qualifier handler is shared by the key loader and both handlers, so a class gets the
        // same name when its key is found, when it is described and when its factory points are
        // read.
        this.beanKeyLoader = new AnnotationBeanKeyLoader(classScanner, qualifierHandler);
        this.beanDescriptionHandler = new AnnotationBeanDescriptionHandler(qualifierHandler, scopeHandler);
        this.factoryPointHandler = new AnnotationFactoryPointHandler(qualifierHandler, scopeHandler);
    }

    @Override
    public ClassLoader getClassLoader() {
        return classScanner.getClassLoader();
    }

    @Override
    public void loadBean(@NotNull String... classNames) {
        // Found keys are registered right away; a key that already has a description is skipped
        // rather than rejected.
        registerBeanKeys(beanKeyLoader.findBeanKeys(classNames));
    }

    @Override
    public void loadBean(@NotNull Class<?>... classes) {
        registerBeanKeys(beanKeyLoader.findBeanKeys(classes));
    }

    @Override
    public void registerScanClass(@NotNull Class<?>... classes) {
        // Exclusions are applied before the class is recorded and only affect keys registered
        // afterwards; keys already registered stay.
        excludeComponents(classes);
        scanClasses.addAll(List.of(classes));
    }

    /**
     * 应用类上 {@link ExcludeComponent}（含组合注解的别名）声明的排除
     */
    protected void excludeComponents(@NotNull Class<?>... classes) {
        for (Class<?> clazz : classes) {
            ExcludeComponent excludeComponent = AnnotatedElementUtils.getAnnotation(clazz, ExcludeComponent.class);
            if (Objects.isNull(excludeComponent)) {
                continue;
            }
            // Both lists are applied: classes become type-only exclusions and names become
            // name-only exclusions; empty arrays add nothing.
            excludeBean(excludeComponent.excludeClasses());
            excludeBean(excludeComponent.excludeBeanName());
        }
    }

    /**
     * 注册 bean key 的描述与其中的工厂点，跳过被排除、条件不满足或已注册的 key
     */
    protected void registerBeanKeys(@NotNull Collection<BeanKey> beanKeys) {
        for (BeanKey beanKey : beanKeys) {
            // Checks run in this order: exclusion, an existing description, then the condition. An
            // already described key is skipped silently, whereas registerBeanDescription would
            // throw for it.
            if (isExcluded(beanKey) || beanDescriptionMap.containsKey(beanKey) || !conditionHandler.matches(this, beanKey)) {
                continue;
            }
            // If a factory point below throws, this description stays registered.
            registerBeanDescription(beanDescriptionHandler.getBeanDescription(beanKey));
            for (FactoryPoint factoryPoint : factoryPointHandler.getFactoryPoints(beanKey)) {
                BeanKey returnType = factoryPoint.getReturnType();
                // A factory point is filtered by its return key, so excluding a type or a name
                // also drops the @Bean methods that produce it.
                if (isExcluded(returnType) || !conditionHandler.matches(this, factoryPoint)) {
                    continue;
                }
                // A clashing factory point is an error rather than a skip, e.g. two @Bean methods
                // named dataSource with the same return type.
                if (factoryPointMap.containsKey(returnType)) {
                    throw new BeanCannotBeOverriddenException("工厂点 " + returnType + " 已存在，不能被覆盖");
                }
                factoryPointMap.add(returnType, factoryPoint);
            }
        }
    }

    /**
     * bean key 是否被排除
     */
    protected boolean isExcluded(@NotNull BeanKey beanKey) {
        // Each exclusion key acts as the pattern and the candidate as the target, e.g. exclusion
        // (Foo, any) hides Foo and its subtypes under any name.
        return !excludeBeanKeyInfo.findBeanKeyBy((exclude, value) -> exclude.canInject(beanKey)).isEmpty();
    }

    @Override
    public void excludeBean(@NotNull Class<?>... classes) {
        for (Class<?> clazz : classes) {
            // ANY_QUALIFIER makes the exclusion match this class and its subtypes under any name.
            excludeBeanKeyInfo.add(new BeanKey(clazz, BeanKey.ANY_QUALIFIER));
        }
    }

    @Override
    public void excludeBean(@NotNull String... classNames) {
        for (String name : classNames) {
            // ANY_TYPE makes the exclusion match this name on any type.
            excludeBeanKeyInfo.add(new BeanKey(BeanKey.ANY_TYPE, name));
        }
    }

    @Override
    public void registerBeanDescription(@NotNull BeanDescription beanDescription) throws BeanCannotBeOverriddenException {
        BeanKey beanKey = beanDescription.getBeanKey();
        if (beanDescriptionMap.containsKey(beanKey)) {
            throw new BeanCannotBeOverriddenException("bean " + beanKey + " 已存在，不能被覆盖");
        }
        beanDescriptionMap.add(beanKey, beanDescription);
    }

    @Override
    @NotNull
    public BeanDescription getBeanDescription(@NotNull BeanKey beanKey) throws NoSuchBeanException {
        return beanDescriptionMap.find(beanKey);
    }

    @Override
    public void registerBean(@NotNull String qualifier, @NotNull Object bean) {
        // The key takes the instance's runtime class, not a declared type; only the instance
        // registry is checked for a clash, not descriptions or factory points.
        BeanKey beanKey = new BeanKey(bean.getClass(), qualifier);
        if (singletonBeanInstanceMap.containsKey(beanKey)) {
            throw new BeanCannotBeOverriddenException("bean " + beanKey + " 已存在，不能被覆盖");
        }
        singletonBeanInstanceMap.add(beanKey, bean);
    }

    @Override
    @NotNull
    public List<BeanKey> getBeanKeys(@NotNull BeanKey beanKey) {
        // A created singleton sits both in its source registry and in the instance map under the
        // same key. The LinkedHashSet merges such duplicates and keeps the order descriptions,
        // factory points, instances.
        Set<BeanKey> beanKeys = new LinkedHashSet<>(beanDescriptionMap.findBeanKeys(beanKey));
        beanKeys.addAll(factoryPointMap.findBeanKeys(beanKey));
        beanKeys.addAll(singletonBeanInstanceMap.findBeanKeys(beanKey));
        return new ArrayList<>(beanKeys);
    }

    @Override
    @NotNull
    public List<BeanKey> getBeanKeysByAnnotation(@NotNull Class<? extends Annotation> annotationType) {
        Set<BeanKey> beanKeys = new LinkedHashSet<>(beanDescriptionMap.findBeanKeysByAnnotation(annotationType));
        beanKeys.addAll(factoryPointMap.findBeanKeysByAnnotation(annotationType));
        beanKeys.addAll(singletonBeanInstanceMap.findBeanKeysByAnnotation(annotationType));
        return new ArrayList<>(beanKeys);
    }

    @Override
    @Nullable
    public BeanKey getBeanKey(@NotNull BeanKey beanKey) throws BeanException {
        List<BeanKey> beanKeys = getBeanKeys(beanKey);
        // Zero matches give null and one match gives that key. Two or more throw and list every
        // candidate, e.g. two DataSource beans requested without a name.
        if (beanKeys.size() > 1) {
            throw new BeanException("找到多个满足 " + beanKey + " 的Bean：" + beanKeys);
        }
        return beanKeys.isEmpty() ? null : beanKeys.get(0);
    }

    @Override
    public boolean containsBean(@NotNull BeanKey beanKey) {
        // Only counts candidates; nothing is created.
        return !getBeanKeys(beanKey).isEmpty();
    }

    @Override
    @NotNull
    public Map<BeanKey, Object> getBeans(@NotNull BeanKey beanKey) {
        Map<BeanKey, Object> beans = new LinkedHashMap<>();
        for (BeanKey key : getBeanKeys(beanKey)) {
            // Every candidate is resolved, so prototypes are freshly created and uncached
            // singletons are created now.
            beans.put(key, getRegisteredBean(key));
        }
        return beans;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getBean(@NotNull BeanKey beanKey) {
        BeanKey registered = getBeanKey(beanKey);
        if (Objects.isNull(registered)) {
            // Only a required key turns absence into an exception; an optional one, e.g. from
            // @Autowired(required = false), yields null.
            if (beanKey.isRequired()) {
                throw new NoSuchBeanException("没有这样的Bean：" + beanKey);
            }
            return null;
        }
        // Creation and caching go through the registered key, not the request, so all queries
        // matching it share one singleton cache entry.
        return (T) getRegisteredBean(registered);
    }

    /**
     * 获取已注册 key 的 bean：单例取缓存或创建后缓存，多例每次创建
     */
    @NotNull
    protected Object getRegisteredBean(@NotNull BeanKey beanKey) {
        Object bean = singletonBeanInstanceMap.get(beanKey);
        // Fast path without locking; instances added by registerBean are found here as well.
        if (Objects.nonNull(bean)) {
            return bean;
        }
        // Prototypes are built on every call and never cached.
        if (!isSingleton(beanKey)) {
            return createBean(beanKey);
        }
        synchronized (singletonBeanInstanceMap) {
            // Re-checked under the lock so two threads asking for the same singleton create it
            // only once. The lock is held for the whole creation, including nested dependencies.
            bean = singletonBeanInstanceMap.get(beanKey);
            if (Objects.isNull(bean)) {
                bean = createBean(beanKey);
                // The cached object is the one returned by initializeBean, so later callers
                // receive any replacement made by a post-processor.
                singletonBeanInstanceMap.add(beanKey, bean);
            }
            return bean;
        }
    }

    /**
     * A description's flag wins over a factory point's. A key known to neither, such as one added
     * by registerBean, counts as singleton.
     */
    private boolean isSingleton(@NotNull BeanKey beanKey) {
        BeanDescription beanDescription = beanDescriptionMap.get(beanKey);
        if (Objects.nonNull(beanDescription)) {
            return beanDescription.isSingleton();
        }
        FactoryPoint factoryPoint = factoryPointMap.get(beanKey);
        return Objects.isNull(factoryPoint) || factoryPoint.isSingleton();
    }

    @Override
    @NotNull
    public Object createBean(@NotNull BeanKey beanKey) {
        // The requested key is narrowed to exactly one registered key: no match fails here,
        // several fail in getBeanKey.
        BeanKey registered = Objects.requireNonNull(getBeanKey(beanKey), () -> "没有这样的Bean：" + beanKey);
        BeanCreating creating = beanCreating.get();
        // Marks the key as in progress on this thread for the whole construction, including the
        // creation of nested dependencies.
        creating.add(registered);
        try {
            Object bean;
            BeanDescription beanDescription = beanDescriptionMap.get(registered);
            FactoryPoint factoryPoint = factoryPointMap.get(registered);
            // When a key has both a description and a factory point, the description is used.
            if (Objects.nonNull(beanDescription)) {
                bean = beanDescription.getBeanConstructor()
                        .createInstance(resolveDependencies(beanDescription.getBeanConstructor().getDependencies()));
                for (BeanInjectionPoint injectionPoint : beanDescription.getInjectionPoints()) {
                    injectionPoint.inject(bean, resolveDependencies(injectionPoint.getDependencies()));
                }
            } else if (Objects.nonNull(factoryPoint)) {
                // The declaring bean is fetched through getBean, so a singleton factory bean is
                // created once and reused; its key must resolve to an instance.
                Object factoryBean = Objects.requireNonNull(getBean(factoryPoint.getFactoryKey()));
                bean = factoryPoint.create(factoryBean, resolveDependencies(factoryPoint.getParameters()));
                if (Objects.isNull(bean)) {
                    throw new BeanException("工厂方法 " + factoryPoint.getMethod() + " 返回了 null");
                }
            } else {
                throw new NoSuchBeanException("Bean " + registered + " 没有可用于创建的描述");
            }
            // The registered key must carry a qualifier, because that value becomes the bean name
            // passed to initialization.
            return initializeBean(Objects.requireNonNull(registered.getQualifier()), bean);
        } finally {
            // Removed even when creation fails, so a failed attempt does not leave the key marked
            // on this thread.
            creating.remove(registered);
        }
    }

    /**
     * 依次解析依赖：{@link ProviderBeanKey} 得到一个按需查找的提供者，非必须且不存在的依赖为 null
     */
    @NotNull
    protected Object[] resolveDependencies(@NotNull List<BeanKey> dependencies) {
        Object[] args = new Object[dependencies.size()];
        for (int i = 0; i < args.length; i++) {
            BeanKey dependency = dependencies.get(i);
            // A ProviderBeanKey defers the lookup of its provided key until the provider is used;
            // other keys are fetched now through getBean.
            args[i] = dependency instanceof ProviderBeanKey
                    ? new ObjectProviderImpl<>(this, ((ProviderBeanKey) dependency).getProvidedKey())
                    : getBean(dependency);
        }
        return args;
    }

    /**
     * 初始化 bean：{@link BeanNameAware}、{@link BeanFactoryAware}、后置处理器的前置方法、
     * {@link InitializingBean#init()}、后置处理器的后置方法
     */
    @NotNull
    protected Object initializeBean(@NotNull String beanName, @NotNull Object bean) {
        // Aware callbacks run before any post-processor sees the bean.
        if (bean instanceof BeanNameAware) ((BeanNameAware) bean).setBeanName(beanName);
        if (bean instanceof BeanFactoryAware) ((BeanFactoryAware) bean).setBeanFactory(this);
        for (BeanPostProcessor postProcessor : beanPostProcessors) {
            // Each processor receives the previous processor's result and may replace the bean.
            bean = postProcessor.postProcessBeforeInitialization(beanName, bean);
        }
        if (bean instanceof InitializingBean) {
            try {
                ((InitializingBean) bean).init();
            } catch (Exception e) {
                // Checked and unchecked exceptions from init are both wrapped with the bean name.
                throw new BeanException("初始化 bean " + beanName + " 失败", e);
            }
        }
        for (BeanPostProcessor postProcessor : beanPostProcessors) {
            bean = postProcessor.postProcessAfterInitialization(beanName, bean);
        }
        return bean;
    }

    @Override
    @Nullable
    public AnnotatedElement getAnnotatedElementByBeanKey(@NotNull BeanKey beanKey) throws BeanException {
        BeanKey registered = getBeanKey(beanKey);
        if (Objects.isNull(registered)) {
            return null;
        }
        FactoryPoint factoryPoint = factoryPointMap.get(registered);
        // For a factory point the @Bean method is returned, so its annotations are the ones read;
        // otherwise the registered class is returned.
        return Objects.nonNull(factoryPoint) ? factoryPoint.getMethod() : registered.getBeanClass();
    }

    @Override
    public void addBeanPostProcessor(@NotNull BeanPostProcessor postProcessor) {
        // The CopyOnWriteArrayList lets processors be added while beans are being initialized; a
        // loop already running keeps its snapshot.
        beanPostProcessors.add(postProcessor);
    }

    @Override
    public void addBeanPostProcessors(@NotNull Collection<BeanPostProcessor> postProcessors) {
        beanPostProcessors.addAll(postProcessors);
    }

}
