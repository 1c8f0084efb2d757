/*
 * Starts the example application once for the whole class and drives it over HTTP with a Vert.x
 * web client. The checks cover the controllers, the timing interceptor, the API key filter and the
 * exception advice working together, and the context is stopped at the end.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.starter.MirageApplication;
import cc.melvilor.mirage.utils.FutureUtils;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExampleApplicationTest {

    private static ConfigurableApplicationContext context;

    private static WebClient client;

    @BeforeAll
    static void start() {
        context = MirageApplication.run(ExampleApplication.class);
        client = WebClient.create(context.getVertx());
    }

    @AfterAll
    static void stop() {
        context.stop();
    }

    private static HttpResponse<Buffer> send(HttpRequest<Buffer> request) {
        return FutureUtils.await(request.send());
    }

    private static HttpRequest<Buffer> get(String uri) {
        // Port 8081 is fixed here, so it has to match the example.port value the application
        // reads.
        return client.get(8081, "localhost", uri);
    }

    @Test
    void servesControllersThroughInterceptorsFiltersAndAdvice() {
        HttpResponse<Buffer> hello = send(get("/hello/ann"));
        // The body is JSON-encoded, hence the quotes around the greeting text.
        assertEquals("\"Hello, ann!\"", hello.bodyAsString());
        assertEquals("timing", hello.getHeader("X-Intercepted"));

        // abcdefghijkl has 12 characters, over GreetingService's limit of 10, so the advice
        // answers 400 with the message under error.
        HttpResponse<Buffer> tooLong = send(get("/hello/abcdefghijkl"));
        assertEquals(400, tooLong.statusCode());
        assertEquals("名字太长：abcdefghijkl", tooLong.bodyAsJsonObject().getString("error"));

        assertEquals(401, send(get("/admin/status")).statusCode());
        HttpResponse<Buffer> admin = send(get("/admin/status").putHeader("X-Api-Key", "secret"));
        assertEquals("\"ok\"", admin.bodyAsString());
        assertNull(admin.getHeader("X-Intercepted"));
    }

    @Test
    void refusesUnannotatedClasses() {
        // GreetingService lacks the boot application annotation, so starting from it has to fail.
        assertThrows(RuntimeException.class, () -> MirageApplication.run(GreetingService.class));
    }

}
