package cc.melvilor.mirage.bean.meta;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * bean 描述符信息
 */
public interface BeanDescription {

    /**
     * @return bean 的信息
     */
    @NotNull
    BeanKey getBeanKey();

    /**
     * @return 是否是单例 bean
     */
    boolean isSingleton();

    /**
     * @return 是否是懒加载 bean
     */
    boolean isLazy();

    /**
     * @return bean 的构造器描述符
     */
    @NotNull
    BeanConstructor getBeanConstructor();

    /**
     * @return bean 注入的注入点列表，该注入点不包含构造器注入
     */
    @NotNull
    List<BeanInjectionPoint> getInjectionPoints();

}
