package cc.melvilor.mirage.web;

import io.vertx.core.Future;
import io.vertx.ext.web.Router;

/**
 * 用于手动添加路由处理器的处理程序
 */
public interface RouterMappingHandler {

    /**
     * 用于初始化路由处理器配置信息
     */
    Future<Void> initRouterMapping(Router router);
}
