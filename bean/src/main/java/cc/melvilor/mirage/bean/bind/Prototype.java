package cc.melvilor.mirage.bean.bind;

import jakarta.inject.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 指示组件每次都会构建新的bean
 */
@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Prototype {
}
