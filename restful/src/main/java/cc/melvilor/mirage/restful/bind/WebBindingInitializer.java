package cc.melvilor.mirage.restful.bind;

/**
 * 用于处于Restful操作中的 {@link DefaultWebDataBinderFactory} 及其缓存，{@code WebBindingInitializer} 接口允许通过动态初始化相应的 {@link WebDataBinder} 对象前和/或初始化后的回调来初始化 {@code WebDataBinder} 对象，例如初始化
 * 定制属性编辑器，注册 {@link Converter} 等等。
 *
 */
public interface WebBindingInitializer {

    /**
     * 将相应的 {@link WebDataBinder} 对象初始化
     *
     * @param binder WebDataBinder
     */
    void initBinder(WebDataBinder binder);
}
