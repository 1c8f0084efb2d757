package cc.melvilor.mirage.restful.bind.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将方法参数绑定到请求体上
 *
 */
@Target({ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestBody {

    /**
     * 指示请求体是否是必需的。
     * <p>
     * 默认为true，表示请求体必须存在且不能为空。
     * 如果设置为false，则当请求体缺失或为空时，方法参数解析器会将方法参数解析为null
     * 或者Java 8的java.util.Optional（如果可用）
     */
    boolean required() default true;
}
