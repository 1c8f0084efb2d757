package cc.melvilor.mirage.bean.meta;

import java.lang.reflect.Method;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 工厂 bean 创建点
 */
public interface FactoryPoint {

    /**
     * @return 获取工厂 bean 的 key
     */
    BeanKey getFactoryKey();

    /**
     * @return 工厂方法的实例
     */
    Method getMethod();

    /**
     * 创建一个实例
     *
     * @param factoryBean 工厂 bean 的实例
     * @param args        依赖的参数
     */
    Object create(@NotNull Object factoryBean, @NotNull Object... args);

    /**
     * @return 依赖的参数
     */
    List<BeanKey> getParameters();

    /**
     * @return 工厂创建的 bean 的 key
     */
    BeanKey getReturnType();

    /**
     * @return 是否单例
     */
    boolean isSingleton();

    /**
     * @return 是否懒加载
     */
    boolean isLazy();

}
