package cc.melvilor.mirage.core.bind;

import cc.melvilor.mirage.core.bind.support.OnClassCondition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类路径上存在指定的类时才注册 bean 或工厂方法
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(OnClassCondition.class)
public @interface ConditionalOnClass {

    /**
     * 需要存在的类的全限定名
     */
    String[] value();

    /**
     * 匹配模式，默认需要全部存在
     */
    Mode mode() default Mode.ALL;

    /**
     * 匹配模式
     */
    enum Mode {
        /**
         * 存在任意一个即可
         */
        ANY,
        /**
         * 需要全部存在
         */
        ALL
    }

}
