package cc.melvilor.mirage.restful.bind.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记处理异常的方法，声明的异常类型离抛出的异常最近的方法被选中
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExceptionHandler {

    /**
     * 处理的异常类型，为空时取方法参数中的异常类型
     */
    Class<? extends Throwable>[] value() default {};

}
