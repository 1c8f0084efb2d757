package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明控制器，其中标注 {@link RequestMapping} 的方法注册为请求处理方法
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Controller {

    /**
     * bean 名称
     */
    @AliasFor(annotation = Component.class)
    String value() default "";

}
