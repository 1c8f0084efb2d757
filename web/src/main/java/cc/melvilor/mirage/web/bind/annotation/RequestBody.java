package cc.melvilor.mirage.web.bind.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识方法参数应绑定到web请求体。
 *
 * 支持的方法参数类型为 buffer. byte[]. JSON 类型的直接转化；
 */
@Target({ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestBody {

    /**
     * 是否必须存在请求主体。默认为“true”。
     */
    boolean required() default true;

}
