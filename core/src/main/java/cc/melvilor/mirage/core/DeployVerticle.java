package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.bind.Prototype;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记一个 vertx bean 为部署的要素
 */
@Prototype
@Component
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DeployVerticle {

    /**
     * bean 名称
     */
    @AliasFor(annotation = Component.class, value = "value")
    String name() default "";

    /**
     * 同时部署此组件的实例数量
     */
    int instances() default 1;

    /**
     * 是否高可用模式
     */
    boolean ha() default false;

    /**
     * 用于有阻塞代码的 bean 使用的工作线程池名称
     *
     * @see #workerPoolSize
     * @see #maxWorkerExecuteTime
     */
    String workerPoolName() default "";

    /**
     * 通用的工作线程池大小，用于有阻塞代码的 bean 使用
     */
    int workerPoolSize() default 20;

    /**
     * 通用的工作线程池占用 Work 线程的最长时间，单位为秒。
     */
    long maxWorkerExecuteTime() default 60L;

}
