package cc.melvilor.mirage.bean.bind;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于排除扫描包中的某些组件类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcludeComponent {

    /**
     * 要排除的类
     */
    Class<?>[] excludeClasses() default {};

    /**
     * 要排除的Bean名称
     */
    String[] excludeBeanName() default {};

}
