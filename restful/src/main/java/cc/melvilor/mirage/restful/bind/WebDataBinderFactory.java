package cc.melvilor.mirage.restful.bind;

import cc.melvilor.mirage.restful.HttpRequest;

import org.jetbrains.annotations.Nullable;

/**
 * 工厂用于创建 {@link WebDataBinder} 实例。
 *
 */
public interface WebDataBinderFactory {

    /**
     * 为给定的命令对象创建 {@link WebDataBinder}
     *
     * @param request   请求信息
     * @param target    对象目标
     * @param publicKey 公共 key
     * @return the created binder
     */
    WebDataBinder createBinder(HttpRequest request, @Nullable Object target, String publicKey);
}
