package cc.melvilor.mirage.bean.meta;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * bean 构造点
 */
public interface BeanConstructor {

    /**
     * 创建一个实例
     *
     * @param args 依赖的参数
     */
    Object createInstance(@NotNull Object[] args);

    /**
     * @return 依赖的参数
     */
    List<BeanKey> getDependencies();

}
