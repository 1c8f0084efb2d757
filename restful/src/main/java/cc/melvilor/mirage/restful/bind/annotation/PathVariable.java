package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把方法参数绑定到路径参数（如 {@code /user/:id} 中的 id）
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PathVariable {

    /**
     * 路径参数名称，等同于 {@link #name()}
     */
    @AliasFor("name")
    String value() default "";

    /**
     * 路径参数名称，为空时使用参数名
     */
    @AliasFor("value")
    String name() default "";

}
