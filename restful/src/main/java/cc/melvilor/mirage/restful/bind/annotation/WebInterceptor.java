package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Web请求拦截器相关
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface WebInterceptor {

    /**
     * 拦截器名称
     */
    @AliasFor(annotation = Component.class, value = "value")
    String interceptorName() default "";

    /**
     * 需要拦截的URL路径
     */
    String[] includePatterns() default {};

    /**
     * 排除拦截的URL路径
     */
    String[] excludePatterns() default {};

    /**
     * 排序值 值越大越排前
     */
    int order() default Integer.MAX_VALUE;
}
