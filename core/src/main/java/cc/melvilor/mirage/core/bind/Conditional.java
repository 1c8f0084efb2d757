package cc.melvilor.mirage.core.bind;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.core.Condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据给定的条件决定是否对当前类和目标方法执行绑定。检查当前的所有条件,如果有未达到的,则忽略该绑定。
 *
 * @see ConditionContext
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Conditional {
    /**
     * 用于描述如何判断当前目标是否成立的类，需要实现{@link Condition}接口
     */
    Class<? extends Condition>[] value();
}
