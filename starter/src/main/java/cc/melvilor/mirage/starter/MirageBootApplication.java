/*
 * Marks the entry class that MirageApplication requires, and is itself meta-annotated as
 * Configuration, ComponentScan and ExcludeComponent. Each of its four attributes is an AliasFor of
 * the same-named attribute on ExcludeComponent or ComponentScan. This lets one annotation set both
 * the scan roots and the exclusions. Every attribute defaults to an empty array.
 */
package cc.melvilor.mirage.starter;

import cc.melvilor.mirage.bean.bind.ComponentScan;
import cc.melvilor.mirage.bean.bind.Configuration;
import cc.melvilor.mirage.bean.bind.ExcludeComponent;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Configuration
@ComponentScan
@ExcludeComponent
public @interface MirageBootApplication {

    /**
     * 需要排除的类
     */
    @AliasFor(annotation = ExcludeComponent.class)
    Class<?>[] excludeClasses() default {};

    /**
     * 需要排除的bean名称
     */
    @AliasFor(annotation = ExcludeComponent.class)
    String[] excludeBeanName() default {};

    /**
     * 设置需要扫描的基础包
     */
    @AliasFor(annotation = ComponentScan.class)
    String[] scanBasePackages() default {};

    /**
     * 设置需要扫描的基础包类
     */
    @AliasFor(annotation = ComponentScan.class)
    Class<?>[] scanBasePackageClasses() default {};

}
