package cc.melvilor.mirage.bean.bind;

import cc.melvilor.mirage.utils.annotation.AliasFor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解指示类使用 {@link Bean} 方法声明一个或多个Bean，因此可以在运行时通过Bean工厂来处理这些类，
 * 以便在应用程序运行时为这些Bean生成Bean定义和服务请求。<pre class="code">
 *  &#064;Configuration
 *  public class AppConfig {
 *
 *  &#064;Bean
 *  &#064;Singleton
 *  public TransferService transferService() {
 *  return new TransferServiceImpl();
 *  }
 *
 * }</pre>
 * 该注解以 {@link Component#lazy() lazy = false} 标注，因此这些类会以急加载的形式引导Bean加载
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component(lazy = false)
public @interface Configuration {

    /**
     * 指定bean名称
     */
    @AliasFor(annotation = Component.class)
    String value() default "";

}
