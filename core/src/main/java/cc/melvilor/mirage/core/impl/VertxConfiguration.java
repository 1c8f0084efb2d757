/*
 * Creates the context's Vertx instance as a bean named "vertx". Every VertxOptionsCustomization
 * bean first changes one shared VertxOptions in turn.
 */
package cc.melvilor.mirage.core.impl;

import cc.melvilor.mirage.bean.ObjectProvider;
import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.context.VertxOptionsCustomization;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

/**
 * 提供上下文的 {@link Vertx} bean，其选项经过每个 {@link VertxOptionsCustomization} bean 的定制
 */
@Component
public class VertxConfiguration {

    /**
     * 上下文使用的 vertx 实例
     */
    @Bean("vertx")
    public Vertx vertx(ObjectProvider<VertxOptionsCustomization> customizations) {
        VertxOptions options = new VertxOptions();
        // Customisations run before Vertx.vertx reads the options; the context test sees its event
        // loop count set to 3 this way.
        customizations.forEach(customization -> customization.custom(options));
        return Vertx.vertx(options);
    }

}
