package cc.melvilor.mirage.restful.bind.annotation;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射 http POST 请求的 {@link RequestMapping}
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = HttpMethod.POST)
public @interface PostMapping {

    /**
     * 映射的路径，等同于 {@link #path()}
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};

    /**
     * 映射的路径
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] path() default {};

    /**
     * 可接受的请求内容类型
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] consumes() default {};

    /**
     * 可产生的响应内容类型
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] produces() default {};

    /**
     * 路径的模式
     */
    @AliasFor(annotation = RequestMapping.class)
    PathPatterns pathPatterns() default PathPatterns.PATH;

}
