/*
 * Starts a dispatcher HTTP server whose only router mapping handler is StaticResourceHandler. It
 * checks that an existing webroot file is served as text/plain, while a missing file and a
 * dot-prefixed hidden file both get 404.
 */
package cc.melvilor.mirage.springboot.mvc;

import cc.melvilor.mirage.restful.VertxRouterDispatcherHandler;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StaticResourceHandlerTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own Vert.x, which
     * close shuts down afterwards.
     */
    private final Vertx vertx = Vertx.vertx();

    @AfterEach
    void close() {
        FutureUtils.await(vertx.close());
    }

    @Test
    void servesWebrootFilesButNoMissingOrHiddenOnes() {
        VertxRouterDispatcherOptions options = new VertxRouterDispatcherOptions();
        // Port 0 picks a free port, read back from the server with actualPort.
        options.setServerOptions(new HttpServerOptions().setPort(0));
        options.setRouterMappingHandlers(List.of(new StaticResourceHandler()));
        HttpServer server = FutureUtils.await(VertxRouterDispatcherHandler.createHttpServer(vertx, options));
        WebClient client = WebClient.create(vertx);

        HttpResponse<Buffer> file = FutureUtils.await(client.get(server.actualPort(), "localhost", "/hello.txt").send());
        assertEquals("static hello\n", file.bodyAsString());
        // startsWith lets a charset parameter follow text/plain.
        assertTrue(file.getHeader("Content-Type").startsWith("text/plain"));
        assertEquals(404, FutureUtils.await(client.get(server.actualPort(), "localhost", "/missing.txt").send()).statusCode());
        assertEquals(404, FutureUtils.await(client.get(server.actualPort(), "localhost", "/.secret.txt").send()).statusCode());
    }

}
