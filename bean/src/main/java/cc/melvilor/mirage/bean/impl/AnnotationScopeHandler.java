/*
 * Decides between singleton and prototype from the scope annotations on an element.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.ScopeHandler;
import cc.melvilor.mirage.bean.bind.Prototype;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import jakarta.inject.Scope;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * 按离元素最近的 {@link Scope} 作用域注解判断：{@link Prototype} 为多例，其他（含没有作用域注解）为单例
 */
public class AnnotationScopeHandler implements ScopeHandler {

    @Override
    public boolean isSingleton(AnnotatedElement element) {
        for (Class<? extends Annotation> type : AnnotatedElementUtils.getAnnotatedMetadata(element).getAnnotationTypes()) {
            // The first annotation type in the list that is itself marked @Scope decides; any
            // scope other than Prototype, e.g. Singleton, means singleton.
            if (type.isAnnotationPresent(Scope.class)) {
                return type != Prototype.class;
            }
        }
        return true;
    }

}
