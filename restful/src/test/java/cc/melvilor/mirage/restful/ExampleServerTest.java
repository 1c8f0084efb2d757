package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.annotation.ExceptionHandler;
import cc.melvilor.mirage.restful.bind.annotation.GetMapping;
import cc.melvilor.mirage.restful.bind.annotation.PathPatterns;
import cc.melvilor.mirage.restful.bind.annotation.PathVariable;
import cc.melvilor.mirage.restful.bind.annotation.RestController;
import cc.melvilor.mirage.restful.cors.CorsConfiguration;
import cc.melvilor.mirage.restful.cors.CorsFilter;
import cc.melvilor.mirage.restful.example.ExampleServer;
import cc.melvilor.mirage.restful.exception.HttpMediaTypeNotAcceptableException;
import cc.melvilor.mirage.utils.FutureUtils;
import cc.melvilor.mirage.utils.reflection.DefaultParameterNameDiscoverer;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.client.WebClientOptions;
import io.vertx.ext.web.multipart.MultipartForm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class ExampleServerTest {

    /**
     * One Vertx carries both servers and the client, so closing it in stop releases all of them.
     */
    private static final Vertx vertx = Vertx.vertx();

    private static WebClient client;

    private static int examplePort;

    private static int plainPort;

    /**
     * Counts calls of PlainController.notAcceptable. unresolvedErrorsAndNegotiation expects
     * exactly 1, so no other test may provoke a not-acceptable failure on the plain server.
     */
    private static final AtomicInteger notAcceptable = new AtomicInteger();

    /**
     * Counts calls of the value route. corsFilterRules reads it before and after sending refused
     * requests to prove the filter stopped them before the route.
     */
    private static final AtomicInteger valueCalls = new AtomicInteger();

    /**
     * Served only on the plain server, and also registered as an exception-handler bean.
     */
    @RestController
    public static class PlainController {

        /**
         * Runs when the response type cannot be negotiated, as for an Accept of application/xml on
         * /value. The test still expects status 500 and a body other than the route's value.
         */
        @ExceptionHandler(HttpMediaTypeNotAcceptableException.class)
        public Future<String> notAcceptable() {
            notAcceptable.incrementAndGet();
            return Future.succeededFuture("not acceptable");
        }

        /**
         * Regex pattern: /re/42 matches, while /re/x matches no route and yields 404.
         */
        @GetMapping(value = "/re/\\d+", pathPatterns = PathPatterns.REGEX)
        public Future<String> digits() {
            return Future.succeededFuture("digits");
        }

        @GetMapping("/value/:id")
        public Future<Integer> value(@PathVariable Integer id) {
            valueCalls.incrementAndGet();
            return Future.succeededFuture(id);
        }

        @GetMapping("/boom")
        public Future<String> boom() {
            // No handler here covers IllegalStateException, so this error goes unresolved. The
            // test expects an HTML page naming the path when HTML is accepted, and status 500 when
            // JSON is accepted.
            throw new IllegalStateException("boom");
        }
    }

    private static int freePort() throws IOException {
        // Port 0 makes the OS pick a free port. The socket is closed before returning so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    static void start() throws IOException {
        examplePort = freePort();
        // The factory builds the request mapping handler for whichever Vertx the example server
        // passes in.
        ExampleServer.startServer(vertx, examplePort, vertx1 -> new MirageRequestMappingHandler(vertx1, new DefaultParameterNameDiscoverer()),
                new ExampleServer.ExampleController());

        plainPort = freePort();
        MirageRequestMappingHandler handler = new MirageRequestMappingHandler(vertx, new DefaultParameterNameDiscoverer());
        // The exception handler is registered on the resolver before init(), and routes are
        // detected only after init().
        handler.getExceptionHandlerExceptionResolver().registerExceptionHandler(new PlainController());
        handler.init();
        handler.detectHandlerMethods(new PlainController());
        VertxRouterDispatcherOptions options = new VertxRouterDispatcherOptions();
        options.setServerOptions(new HttpServerOptions().setPort(plainPort));
        CorsConfiguration cors = new CorsConfiguration();
        cors.setAllowedOrigins(List.of("http://allowed.test"));
        cors.setAllowedMethods(List.of("GET", "POST"));
        cors.setAllowedHeaders(List.of("X-Token"));
        cors.setExposedHeaders(List.of("X-Total"));
        cors.setAllowCredentials(true);
        cors.setMaxAge(600L);
        VertxRouterFilterMappingHandler filters = new VertxRouterFilterMappingHandler().addFilter(FilterMappingInfo.builder()
                .filterName("cors").includePatterns(new String[]{"/value/**"}).filter(new CorsFilter(cors)).build());
        options.setRouterMappingHandlers(List.of(handler, filters));
        // Blocks the test thread until the server listens. await refuses to run on an event loop
        // thread, and the JUnit thread is not one.
        FutureUtils.await(VertxRouterDispatcherHandler.createHttpServer(vertx, options));
        client = WebClient.create(vertx, new WebClientOptions().setDefaultHost("localhost"));
    }

    @AfterAll
    static void stop() {
        FutureUtils.await(vertx.close());
    }

    private static HttpResponse<Buffer> send(HttpRequest<Buffer> request) {
        // Blocks until the response arrives. A failed send is rethrown by await and fails the
        // test.
        return FutureUtils.await(request.send());
    }

    private static HttpRequest<Buffer> get(int port, String uri) {
        return client.get(port, "localhost", uri);
    }

    @Test
    void exampleRoutesAnswer() throws IOException {
        // String results come back JSON-encoded, hence the surrounding quotes.
        assertEquals("\"hello word! mirage...\"", send(get(examplePort, "/test/demo")).bodyAsString());
        assertEquals("\"ann\"", send(get(examplePort, "/test/get?name=ann")).bodyAsString());
        assertEquals("7", send(get(examplePort, "/test/mirage/7")).bodyAsString());
        // The error body from this route carries the exception message in its "ex" field.
        assertEquals("/ by zero", send(get(examplePort, "/test/ex")).bodyAsJsonObject().getString("ex"));
        assertEquals(new JsonObject().put("name", "a").put("value", "b"),
                send(get(examplePort, "/test/queryParams?name=a&value=b")).bodyAsJsonObject());
        // The route answers with the Host header, which the client sets to localhost and the port.
        assertEquals("\"localhost:" + examplePort + "\"", send(get(examplePort, "/test/header")).bodyAsString());
        assertEquals("\"get\"", send(get(examplePort, "/test/restful")).bodyAsString());
        assertEquals("\"post\"", send(client.post(examplePort, "localhost", "/test/restful")).bodyAsString());

        JsonObject bean = new JsonObject().put("name", "a").put("value", "b");
        assertEquals(bean, FutureUtils.await(client.post(examplePort, "localhost", "/test/validation").sendJsonObject(bean)).bodyAsJsonObject());

        // Writes a temporary file and uploads it as a multipart part along with a text attribute.
        // The route answers with the file content and the attribute joined.
        Path file = Files.writeString(Files.createTempFile("upload", ".txt"), "file text");
        MultipartForm form = MultipartForm.create().textFileUpload("file", "up.txt", file.toString(), "text/plain")
                .attribute("options", "opt");
        assertEquals("\"file text: opt\"", FutureUtils.await(client.post(examplePort, "localhost", "/test/fileUpload-withParams")
                .sendMultipartForm(form)).bodyAsString());
    }

    @Test
    void bindingFailuresReachTheNearestHandler() {
        // Omitting the required name parameter gives 400, with error code 1010 in the body.
        HttpResponse<Buffer> missing = send(get(examplePort, "/test/get"));
        assertEquals(400, missing.statusCode());
        assertEquals("1010", missing.bodyAsJsonObject().getString("code"));

        // A non-numeric path value for an Integer parameter also gives code 1010, and the message
        // names the target type.
        HttpResponse<Buffer> mismatch = send(get(examplePort, "/test/mirage/x"));
        assertEquals("1010", mismatch.bodyAsJsonObject().getString("code"));
        assertTrue(mismatch.bodyAsJsonObject().getString("ex").contains("java.lang.Integer"));

        // A blank name fails validation and gives 422, with messages grouped per field under
        // "fields".
        HttpResponse<Buffer> invalid = FutureUtils.await(client.post(examplePort, "localhost", "/test/validation")
                .sendJsonObject(new JsonObject().put("name", " ").put("value", "b")));
        assertEquals(422, invalid.statusCode());
        assertEquals("名称不可以为空！", invalid.bodyAsJsonObject().getJsonObject("fields").getJsonArray("name")
                .getJsonObject(0).getString("message"));

        assertEquals(422, send(get(examplePort, "/test/queryParams")).statusCode());
    }

    @Test
    void unresolvedErrorsAndNegotiation() {
        assertEquals("\"digits\"", send(get(plainPort, "/re/42")).bodyAsString());
        assertEquals(404, send(get(plainPort, "/re/x")).statusCode());

        // With HTML accepted, the unresolved error is rendered as an HTML page that mentions the
        // request path.
        HttpResponse<Buffer> page = send(get(plainPort, "/boom").putHeader("Accept", "text/html"));
        assertTrue(page.getHeader("Content-Type").startsWith("text/html"));
        assertTrue(page.bodyAsString().contains("/boom"));

        assertEquals(500, send(get(plainPort, "/boom").putHeader("Accept", "application/json")).statusCode());

        // An Integer cannot be written as XML, so negotiation fails. The handler runs once, and
        // the status stays 500 instead of the value 5.
        HttpResponse<Buffer> refused = send(get(plainPort, "/value/5").putHeader("Accept", "application/xml"));
        assertEquals(500, refused.statusCode());
        assertNotEquals("5", refused.bodyAsString());
        assertEquals(1, notAcceptable.get());
    }

    @Test
    void corsFilterRules() {
        // The Origin equals the request's own scheme, host and port, so no CORS headers are added.
        // A Vary header naming origin is still present.
        HttpResponse<Buffer> same = send(get(plainPort, "/value/1").putHeader("Origin", "http://localhost:" + plainPort));
        assertEquals("1", same.bodyAsString());
        assertNull(same.getHeader("Access-Control-Allow-Origin"));
        assertTrue(same.headers().getAll("Vary").contains("origin"));

        HttpResponse<Buffer> allowed = send(get(plainPort, "/value/2").putHeader("Origin", "http://allowed.test"));
        assertEquals("2", allowed.bodyAsString());
        assertEquals("http://allowed.test", allowed.getHeader("Access-Control-Allow-Origin"));
        assertEquals("true", allowed.getHeader("Access-Control-Allow-Credentials"));
        assertEquals("X-Total", allowed.getHeader("Access-Control-Expose-Headers"));

        // A preflight needs OPTIONS, an Origin and Access-Control-Request-Method. The filter
        // answers it with status 200, the configured allow headers and an empty body.
        HttpResponse<Buffer> preflight = send(client.request(io.vertx.core.http.HttpMethod.OPTIONS, plainPort, "localhost", "/value/3")
                .putHeader("Origin", "http://allowed.test").putHeader("Access-Control-Request-Method", "POST")
                .putHeader("Access-Control-Request-Headers", "X-Token"));
        assertEquals(200, preflight.statusCode());
        assertEquals("GET,POST", preflight.getHeader("Access-Control-Allow-Methods"));
        assertEquals("X-Token", preflight.getHeader("Access-Control-Allow-Headers"));
        assertEquals("600", preflight.getHeader("Access-Control-Max-Age"));
        assertNull(preflight.bodyAsString());

        int calls = valueCalls.get();
        // The three refusals are an unlisted origin, a disallowed method (DELETE) and a disallowed
        // request header (X-Other). Each must get 403 with the status message "Invalid CORS
        // request".
        for (HttpRequest<Buffer> refused : List.of(
                get(plainPort, "/value/4").putHeader("Origin", "http://other.test"),
                client.request(io.vertx.core.http.HttpMethod.OPTIONS, plainPort, "localhost", "/value/4")
                        .putHeader("Origin", "http://allowed.test").putHeader("Access-Control-Request-Method", "DELETE"),
                client.request(io.vertx.core.http.HttpMethod.OPTIONS, plainPort, "localhost", "/value/4")
                        .putHeader("Origin", "http://allowed.test").putHeader("Access-Control-Request-Method", "GET")
                        .putHeader("Access-Control-Request-Headers", "X-Other"))) {
            HttpResponse<Buffer> response = send(refused);
            assertEquals(403, response.statusCode());
            assertEquals("Invalid CORS request", response.statusMessage());
        }
        // a refused request does not reach the route
        assertEquals(calls, valueCalls.get());
    }

}
