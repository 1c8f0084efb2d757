package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明控制器，其处理方法的返回值作为响应体写出（{@link Controller} 与 {@link ResponseBody} 的组合）
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Controller
@ResponseBody
public @interface RestController {

    /**
     * bean 名称
     */
    @AliasFor(annotation = Controller.class)
    String value() default "";

}
