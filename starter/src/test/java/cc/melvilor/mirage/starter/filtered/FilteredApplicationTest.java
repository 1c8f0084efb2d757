/*
 * Boots a whole application from this class over real HTTP. It checks that a filter listed in a
 * VertxRouterDispatcherOptions bean and the same filter class registered as a WebFilter bean both
 * run, so one response carries two X-Filtered headers. The port must be chosen before run(),
 * because the options bean reads the static field when it is created.
 */
package cc.melvilor.mirage.starter.filtered;

import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.restful.Filter;
import cc.melvilor.mirage.restful.FilterMappingInfo;
import cc.melvilor.mirage.restful.RoutingContext;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;
import cc.melvilor.mirage.restful.VertxRouterFilterMappingHandler;
import cc.melvilor.mirage.restful.bind.annotation.WebFilter;
import cc.melvilor.mirage.starter.MirageApplication;
import cc.melvilor.mirage.starter.MirageBootApplication;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpServerOptions;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An application whose options list a filter handler, beside a @WebFilter bean.
 */
@MirageBootApplication
public class FilteredApplicationTest {

    /**
     * Static so the bean method, called during run(), sees the port the test picked beforehand.
     */
    private static int port;

    @Bean
    public VertxRouterDispatcherOptions routerDispatcherOptions() {
        VertxRouterDispatcherOptions options = new VertxRouterDispatcherOptions();
        options.setServerOptions(new HttpServerOptions().setPort(port));
        // An immutable list. The context copies it before appending its own handlers.
        options.setRouterMappingHandlers(List.of(new VertxRouterFilterMappingHandler().addFilter(FilterMappingInfo.builder()
                .filterName("listed").includePatterns(new String[]{"/**"}).filter(new MarkFilter()).build())));
        return options;
    }

    /**
     * The annotation makes the context register this class as a second filter, besides the
     * instance listed in the options.
     */
    @WebFilter(filterName = "mark", includePatterns = "/**")
    public static class MarkFilter implements Filter {
        @Override
        public void doFilter(RoutingContext context, Promise<RoutingContext> promise) {
            context.response().headers().add("X-Filtered", "mark");
            // Completing the promise with the context lets the chain continue past this filter.
            promise.complete(context);
        }
    }

    @Test
    void listedFilterHandlerAndWebFilterBeansBothRun() throws Exception {
        // Port 0 makes the OS pick a free port. The socket is closed so the application can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConfigurableApplicationContext context = MirageApplication.run(FilteredApplicationTest.class);
        try {
            HttpResponse<Void> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://localhost:" + port + "/any")).build(), HttpResponse.BodyHandlers.discarding());
            // One value comes from the listed filter handler and one from the WebFilter bean.
            assertEquals(List.of("mark", "mark"), response.headers().allValues("X-Filtered"));
        } finally {
            // Runs in finally so the HTTP server is closed even when the assertion fails.
            context.stop();
        }
    }

}
