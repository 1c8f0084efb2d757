package cc.melvilor.mirage.utils.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明注解属性的别名：不指定 {@link #annotation()} 时与同一注解内的 {@link #value()} 属性互为镜像，
 * 指定时覆盖该元注解上的同名（或 {@link #value()} 指定的）属性
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface AliasFor {

    /**
     * 别名指向的属性名，为空时使用被标注的属性名
     */
    String value() default "";

    /**
     * 别名所在的元注解，默认为被标注属性所在的注解
     */
    Class<? extends Annotation> annotation() default Annotation.class;

}
