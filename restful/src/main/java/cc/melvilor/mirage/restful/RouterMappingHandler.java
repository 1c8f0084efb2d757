/*
 * Binds routes onto a Vert.x Router by hand; lower getOrder values, 0 by default, bind first.
 */
package cc.melvilor.mirage.restful;

import io.vertx.core.Future;
import io.vertx.ext.web.Router;

/**
 * 用于手动添加路由处理器的处理程序
 */
public interface RouterMappingHandler {

    /**
     * 用于初始化路由处理器配置信息
     */
    Future<Void> bindRouterMapping(Router router);

    /**
     * 绑定顺序，越小越先绑定到路由
     */
    default int getOrder() {
        return 0;
    }
}
