package cc.melvilor.mirage.bean.meta;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * bean 注入点
 */
public interface BeanInjectionPoint {

    /**
     * @param target 注入该目标
     * @param args   注入参数
     */
    void inject(@Nullable Object target, @NotNull Object[] args);

    /**
     * @return 依赖的参数
     */
    List<BeanKey> getDependencies();

}
