package cc.melvilor.mirage.bean;

import java.lang.reflect.AnnotatedElement;

/**
 * 作用域处理器，通过类上的元注解获取到注解上标准的作用域注解来进行类型判断
 */
public interface ScopeHandler {

    /**
     * 判断类、字段或方法上的元注解是否匹配，是单例的
     */
    boolean isSingleton(AnnotatedElement element);

}
