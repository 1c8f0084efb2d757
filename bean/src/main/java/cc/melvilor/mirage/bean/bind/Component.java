package cc.melvilor.mirage.bean.bind;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组件注解，标注的类会被作为bean加载，可搭配以下类型使用：
 * <ul>
 *     <li>{@link Prototype}</li>
 * </ul>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Named
@Singleton
public @interface Component {

    /**
     * 指定bean名称
     */
    @AliasFor(annotation = Named.class)
    String value() default "";

    /**
     * 是否懒加载，默认：true
     */
    boolean lazy() default true;
}
