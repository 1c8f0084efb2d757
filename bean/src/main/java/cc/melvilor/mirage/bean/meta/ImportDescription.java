package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.ImportBeanDescriptionRegistrar;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 导入 bean 自动配置的描述信息
 */
public interface ImportDescription {

    /**
     * 自动配置类
     */
    @NotNull
    List<Class<?>> getComponentClass();

    /**
     * 自动注册器的 bean 描述信息
     */
    @NotNull
    Map<ImportBeanDescriptionRegistrar, AnnotatedElementMetadata> getImportBeanDescriptionRegistrar();
}
