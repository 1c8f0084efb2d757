package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把请求映射到控制器类或方法：类上的路径作为方法路径的前缀
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestMapping {

    /**
     * 映射的路径，等同于 {@link #path()}
     */
    @AliasFor("path")
    String[] value() default {};

    /**
     * 映射的路径
     */
    @AliasFor("value")
    String[] path() default {};

    /**
     * 映射的 http 方法，为空时不限制
     */
    HttpMethod[] method() default {};

    /**
     * 可接受的请求内容类型
     */
    String[] consumes() default {};

    /**
     * 可产生的响应内容类型
     */
    String[] produces() default {};

    /**
     * 路径的模式，{@link PathPatterns#REGEX} 时路径是正则表达式
     */
    PathPatterns pathPatterns() default PathPatterns.PATH;

}
