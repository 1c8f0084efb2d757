package cc.melvilor.mirage.core;

import io.vertx.core.spi.VerticleFactory;

import org.jetbrains.annotations.NotNull;

/**
 * 上下文感知 Verticle 工厂接口
 */
public interface ApplicationContextVerticleFactory extends VerticleFactory, ApplicationContextAware {

    /**
     * get the verticle name for the bean with the specified beanName
     *
     * @param beanName bean name
     * @return ApplicationContextVerticleName
     */
    default String verticleName(@NotNull String beanName) {
        // The name is prefix, then a colon, then the bean name. For example, prefix "mirage" and
        // bean "worker" give "mirage:worker", and removePrefix turns it back into "worker".
        return prefix() + ":" + beanName;
    }

    /**
     * get the verticle name for the bean with the specified beanClass
     *
     * @param beanClass bean class
     * @return ApplicationContextVerticleName
     */
    default String verticleName(@NotNull Class<?> beanClass) {
        return prefix() + ":" + beanClass.getName();
    }

}
