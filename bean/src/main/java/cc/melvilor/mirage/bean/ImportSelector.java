package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.ImportDescription;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通过给定的类上的注解类信息，返回可导入的类信息
 */
public interface ImportSelector {


    /**
     * 获取可导入的类信息
     *
     * @param importingClassType 试图导入给定类或方法的类。
     */
    @Nullable
    ImportDescription findImports(@NotNull Class<?> importingClassType);

}
