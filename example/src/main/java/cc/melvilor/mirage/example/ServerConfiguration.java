/*
 * Supplies the options bean for the router dispatcher, so the HTTP server listens on the port read
 * from the example.port setting; the test client expects 8081.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.bind.Configuration;
import cc.melvilor.mirage.env.bind.EnvValue;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;

import io.vertx.core.http.HttpServerOptions;

/**
 * http 服务器的配置，端口读取自配置 example.port
 */
@Configuration
public class ServerConfiguration {

    @EnvValue("example.port")
    private int port;

    @Bean
    public VertxRouterDispatcherOptions routerDispatcherOptions() {
        VertxRouterDispatcherOptions options = new VertxRouterDispatcherOptions();
        options.setServerOptions(new HttpServerOptions().setPort(port));
        return options;
    }

}
