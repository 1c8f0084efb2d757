/*
 * Creates a new WebDataBinder on each call for the given target and key, then lets the optional
 * initializer configure it. With no initializer, the binder is returned just as constructed.
 */
package cc.melvilor.mirage.restful.bind;

import cc.melvilor.mirage.restful.HttpRequest;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 创建 {@link WebDataBinder} 并交给 {@link WebBindingInitializer} 初始化（设置校验器与类型转换器）
 */
public class DefaultWebDataBinderFactory implements WebDataBinderFactory {

    @Nullable
    private final WebBindingInitializer initializer;

    public DefaultWebDataBinderFactory(@Nullable WebBindingInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public WebDataBinder createBinder(HttpRequest request, @Nullable Object target, String publicKey) {
        WebDataBinder binder = new WebDataBinder(target, publicKey);
        if (Objects.nonNull(initializer)) initializer.initBinder(binder);
        return binder;
    }

}
