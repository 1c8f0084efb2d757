package cc.melvilor.mirage.context;

import io.vertx.core.VertxOptions;

/**
 * 自定义 vertx options 选项
 *
 */
public interface VertxOptionsCustomization {

    /**
     * 自定义 vertx options 选项
     *
     * @param options vertx options 选项
     */
    void custom(VertxOptions options);

}
