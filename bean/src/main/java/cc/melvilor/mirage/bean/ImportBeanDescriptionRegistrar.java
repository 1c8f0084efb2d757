package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;

import org.jetbrains.annotations.NotNull;

/**
 * 可以用于拓展注册自定义 bean 描述
 */
public interface ImportBeanDescriptionRegistrar {

    /**
     * 根据类上的元数据注册相关的 bean 描述
     *
     * @param importingClassMetadata 类上的注解元数据
     * @param registry               bean 描述注册表
     * @param beanKeyLoader bean key 加载器
     */
    void registerBeanDescriptions(@NotNull AnnotatedElementMetadata importingClassMetadata, @NotNull BeanDescriptionRegistry registry,
                                  @NotNull BeanKeyLoader beanKeyLoader
    );

}
