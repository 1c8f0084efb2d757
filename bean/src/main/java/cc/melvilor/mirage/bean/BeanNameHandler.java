package cc.melvilor.mirage.bean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通过 bean class 类型生成对应的 beanName 处理器
 */
public interface BeanNameHandler {

    /**
     * 通过 clazz 解析对应的 beanName
     *
     * @param beanClass bean 类型
     */
    @Nullable
    String getBeanName(@NotNull Class<?> beanClass);

}
