package cc.melvilor.mirage.bean.bind;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要注入的构造函数、字段、方法或参数，与 {@link jakarta.inject.Inject} 作用相同，另可声明依赖是否必须
 */
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Autowired {

    /**
     * 依赖是否必须，为 false 时找不到 bean 则注入 null
     */
    boolean required() default true;

}
