package cc.melvilor.mirage.core.bind;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.utils.annotation.AliasFor;

import jakarta.inject.Named;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注解表示实例为 Repository
 */
@Component
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Repository {

    /**
     * 定义当前组件的实例名称
     */
    @AliasFor(annotation = Named.class)
    String value() default "";

    /**
     * 是否为懒加载，如果为false那么将会立即实例化
     */
    @AliasFor(annotation = Component.class)
    boolean lazy() default true;
}
