package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Web请求过滤器相关
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface WebFilter {

    /**
     * 过滤器名称
     */
    @AliasFor(annotation = Component.class, value = "value")
    String filterName();

    /**
     * 需要过滤的URL路径
     */
    String[] includePatterns() default {};

    /**
     * 排除过滤的URL路径
     */
    String[] excludePatterns() default {};

    /**
     * 排序值 值越大越排前
     */
    int order() default Integer.MAX_VALUE;
}
