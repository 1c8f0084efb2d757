package cc.melvilor.mirage.bean.bind;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import jakarta.inject.Named;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于配置要扫描的组件类的哪些包
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Named
public @interface ComponentScan {

    /**
     * 要扫描组件的基本包 （基本包应是组件的最顶层包）<br>
     * 等同于 {@link #scanBasePackages()} 属性.
     */
    @AliasFor("scanBasePackages")
    String[] value() default {};

    /**
     * 要扫描组件的基本包 （基本包应是组件的最顶层包）
     */
    @AliasFor("value")
    String[] scanBasePackages() default {};

    /**
     * 类型安全基本软件包：指定要扫描组件的软件包中的任何类来指定basePackages的替代方案。
     * 考虑在每个软件包中创建一个特殊的标记类或接口，该类或接口除了被此属性引用外不被任何其他类引用。
     */
    Class<?>[] scanBasePackageClasses() default {};

}
