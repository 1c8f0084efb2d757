package cc.melvilor.mirage.bean.bind;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 bean 中的工厂方法，方法的返回值作为 bean 注册，方法参数从 bean 工厂注入
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Bean {

    /**
     * bean 名称，为空时使用方法名
     */
    String value() default "";

}
