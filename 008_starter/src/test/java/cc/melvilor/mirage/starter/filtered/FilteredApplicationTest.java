package cc.melvilor.mirage.starter.filtered;

import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.restful.Filter;
import cc.melvilor.mirage.restful.FilterMappingInfo;
import cc.melvilor.mirage.restful.RoutingContext;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;
import cc.melvilor.mirage.restful.VertxRouterFilterMappingHandler;
import cc.melvilor.mirage.restful.bind.annotation.WebFilter;
import cc.melvilor.mirage.restful.cors.CorsConfiguration;
import cc.melvilor.mirage.restful.cors.CorsFilter;
import cc.melvilor.mirage.starter.MirageApplication;
import cc.melvilor.mirage.starter.MirageBootApplication;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An application whose options list a filter handler with a CORS filter, beside a @WebFilter bean.
 */
@MirageBootApplication
public class FilteredApplicationTest {

    private static int port;

    @Bean
    public VertxRouterDispatcherOptions routerDispatcherOptions() {
        CorsConfiguration cors = new CorsConfiguration();
        cors.setAllowedOrigins(List.of("http://a.test"));
        VertxRouterDispatcherOptions options = new VertxRouterDispatcherOptions();
        options.setServerOptions(new HttpServerOptions().setPort(port));
        options.setRouterMappingHandlers(List.of(new VertxRouterFilterMappingHandler().addFilter(FilterMappingInfo.builder()
                .filterName("cors").includePatterns(new String[]{"/**"}).filter(new CorsFilter(cors)).build())));
        return options;
    }

    @WebFilter(filterName = "mark", includePatterns = "/**")
    public static class MarkFilter implements Filter {
        @Override
        public void doFilter(RoutingContext context, Promise<RoutingContext> promise) {
            context.response().headers().set("X-Filtered", "yes");
            promise.complete(context);
        }
    }

    @Test
    void listedFilterHandlerAndWebFilterBeansBothRun() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConfigurableApplicationContext context = MirageApplication.run(FilteredApplicationTest.class);
        try {
            HttpResponse<Buffer> response = FutureUtils.await(WebClient.create(context.getVertx())
                    .get(port, "localhost", "/any").putHeader("Origin", "http://a.test").send());
            assertEquals("http://a.test", response.getHeader("Access-Control-Allow-Origin"));
            assertEquals("yes", response.getHeader("X-Filtered"));
        } finally {
            context.stop();
        }
    }

}
