package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把方法参数绑定到表单属性
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FormAttribute {

    /**
     * 表单属性名称，等同于 {@link #name()}
     */
    @AliasFor("name")
    String value() default "";

    /**
     * 表单属性名称，为空时使用参数名
     */
    @AliasFor("value")
    String name() default "";

    /**
     * 是否必须，缺少且没有默认值时请求失败
     */
    boolean required() default true;

    /**
     * 缺少时使用的默认值，空串表示没有默认值
     */
    String defaultValue() default "";

}
