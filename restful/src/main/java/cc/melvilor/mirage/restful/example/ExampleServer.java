/*
 * Starts a Vert.x HTTP server that routes requests to annotated controller objects, and blocks the
 * calling thread until the start has succeeded or failed. The shorter startServer overloads fill
 * in port 8080 and a factory that builds the mapping handler with a
 * DefaultParameterNameDiscoverer. The full overload builds and initialises that handler, then
 * scans each controller for handler methods. It wraps the handler in dispatcher options together
 * with the server options, and uses a latch to join the asynchronous start with the caller. The
 * nested classes supply a map-based error handler, an example controller covering query, path,
 * body, form, header and file bindings, and a validated bean.
 */
package cc.melvilor.mirage.restful.example;

import cc.melvilor.mirage.restful.HttpResponse;
import cc.melvilor.mirage.restful.MirageRequestMappingHandler;
import cc.melvilor.mirage.restful.VertxRouterDispatcherHandler;
import cc.melvilor.mirage.restful.VertxRouterDispatcherOptions;
import cc.melvilor.mirage.restful.bind.annotation.ExceptionHandler;
import cc.melvilor.mirage.restful.bind.annotation.FileUpload;
import cc.melvilor.mirage.restful.bind.annotation.FormAttribute;
import cc.melvilor.mirage.restful.bind.annotation.GetMapping;
import cc.melvilor.mirage.restful.bind.annotation.PathVariable;
import cc.melvilor.mirage.restful.bind.annotation.PostMapping;
import cc.melvilor.mirage.restful.bind.annotation.QueryParam;
import cc.melvilor.mirage.restful.bind.annotation.RequestBody;
import cc.melvilor.mirage.restful.bind.annotation.RequestHeader;
import cc.melvilor.mirage.restful.bind.annotation.RequestMapping;
import cc.melvilor.mirage.restful.bind.annotation.ResponseBody;
import cc.melvilor.mirage.restful.bind.annotation.RestController;
import cc.melvilor.mirage.restful.bind.validation.BindingResult;
import cc.melvilor.mirage.restful.bind.validation.Validated;
import cc.melvilor.mirage.restful.bind.validation.errors.BindingResultError;
import cc.melvilor.mirage.restful.exception.BindingException;
import cc.melvilor.mirage.restful.exception.MethodArgumentNotValidException;
import cc.melvilor.mirage.restful.http.MultipartFile;
import cc.melvilor.mirage.restful.http.MultipartFileUpload;
import cc.melvilor.mirage.utils.reflection.DefaultParameterNameDiscoverer;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServerOptions;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class ExampleServer {

    /**
     * Serves the single ExampleController on port 8080 through the varargs overloads.
     */
    public static void main(String[] args) {
        Vertx vertx = Vertx.vertx();
        startServer(vertx, new ExampleController());
    }

    public static void startServer(Vertx vertx, Object ...handlers) {
        startServer(vertx, 8080, handlers);
    }

    /**
     * The factory receives the same Vertx that later runs the server, so the mapping handler it
     * builds is tied to that instance.
     */
    public static void startServer(Vertx vertx, int port, Object ...handlers) {
        startServer(vertx, port, handlerVertx -> new MirageRequestMappingHandler(handlerVertx, new DefaultParameterNameDiscoverer()), handlers);
    }

    /**
     * The handler is built, given its exception handler and initialised before any controller is
     * scanned; the controllers are then scanned in the order given. With an empty handlers array
     * the loop does nothing and a server is still created.
     */
    public static void startServer(Vertx vertx, int port, Function<Vertx, MirageRequestMappingHandler> mappingHandlerFunc, @NotNull Object ...handlers) {

        MirageRequestMappingHandler requestMappingHandler = buildRouterMappingHandler(vertx, mappingHandlerFunc);
        for (Object handler : handlers) {
            requestMappingHandler.detectHandlerMethods(handler);
        }

        // The count is 1, and the completion callback releases it once, for success and failure
        // alike.
        CountDownLatch downLatch = new CountDownLatch(1);

        HttpServerOptions serverProperties = new HttpServerOptions();
        serverProperties.setLogActivity(false);
        serverProperties.setPort(port);

        VertxRouterDispatcherOptions routerDispatcherOptions = new VertxRouterDispatcherOptions();
        routerDispatcherOptions.setServerOptions(serverProperties);
        // The dispatcher receives exactly one mapping handler, in a fixed-size list.
        routerDispatcherOptions.setRouterMappingHandlers(Arrays.asList(requestMappingHandler));

        // The failure is kept before the count down and thrown by startServer after the wait, on
        // the calling thread, whichever thread completes the start.
        AtomicReference<Throwable> startFailure = new AtomicReference<>();
        VertxRouterDispatcherHandler.createHttpServer(vertx, routerDispatcherOptions)
                .onComplete(ar -> {
                    // On success cause() is null, so the reference stays null and the check below
                    // throws nothing.
                    startFailure.set(ar.cause());
                    downLatch.countDown();
                });


        try {
            // If this wait is interrupted, only the stack trace is printed and the failure check
            // below still runs.
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (Objects.nonNull(startFailure.get())) {
            // The start failure is wrapped in an unchecked exception, so the method needs no
            // throws clause.
            throw new RuntimeException(startFailure.get());
        }
    }

    @NotNull
    public static MirageRequestMappingHandler buildRouterMappingHandler(Vertx vertx, @NotNull Function<Vertx, MirageRequestMappingHandler> mappingHandlerFunc) {
        MirageRequestMappingHandler mirageRequestMappingHandler = mappingHandlerFunc.apply(vertx);
        mirageRequestMappingHandler.getExceptionHandlerExceptionResolver().registerExceptionHandler(new DefaultExceptionHandler());
        mirageRequestMappingHandler.init();
        return mirageRequestMappingHandler;
    }

    @ResponseBody
    public static class DefaultExceptionHandler {

        /**
         * Matches any Exception and answers with a map holding code "1010", a fixed message, and
         * the exception's own message under "ex". For example, a request to /test/ex puts "/ by
         * zero" there. No status code is set on the response here.
         */
        @ExceptionHandler(Exception.class)
        public Future<Map<String, Object>> defaultEx(@NotNull Exception e, @NotNull HttpResponse response) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "1010");
            result.put("message", "服务器错误！");
            result.put("ex", e.getMessage());

            return Future.succeededFuture(result);
        }

        /**
         * 参数校验失败
         */
        @ExceptionHandler({MethodArgumentNotValidException.class, BindingException.class})
        public Future<Object> constraintViolation(Exception e, HttpResponse response) {

            // Takes the BindingResult from either of the two declared exception types; any other
            // exception gets the same map that defaultEx builds.
            BindingResult bindingResult;
            if (e instanceof BindingException) {
                bindingResult = ((BindingException) e).getBindingResult();
            } else if (e instanceof MethodArgumentNotValidException) {
                bindingResult = ((MethodArgumentNotValidException) e).getBindingResult();
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "1010");
                result.put("message", "服务器错误！");
                result.put("ex", e.getMessage());

                return Future.succeededFuture(result);
            }

            // Errors are grouped by nested path. If name and value are both blank, the map gets
            // two keys, each holding a list of one entry with code "invalid", the error's code as
            // "message" and the rejected value.
            Map<String, List<Map<String, Object>>> fieldMap = new HashMap<>();
            for (BindingResultError bindingResultError : bindingResult.getAllErrors()) {
                String messageCode = bindingResultError.getCode();
                Map<String, Object> resp = new HashMap<>();
                resp.put("code", "invalid");
                resp.put("message", messageCode);
                resp.put("rejectedValue", bindingResultError.getRejectedValue());
                // The first error for a path creates its list, sized for two entries; later errors
                // for the same path are appended to it.
                fieldMap.computeIfAbsent(bindingResultError.getNestedPath(), k -> new ArrayList<>(2)).add(resp);
            }

            // Sets HTTP status 422, and its reason phrase becomes the top-level "message" below.
            response.setStatusCode(HttpResponseStatus.UNPROCESSABLE_ENTITY.code());

            Map<String, Object> obj = new HashMap<>();

            obj.put("message", HttpResponseStatus.UNPROCESSABLE_ENTITY.reasonPhrase());
            obj.put("fields", fieldMap);
            return Future.succeededFuture(obj);
        }
    }

    /**
     * All routes below are prefixed with /test, for example GET /test/demo.
     */
    @RestController
    @RequestMapping("/test")
    public static class ExampleController {

        @GetMapping("/demo")
        public Future<String> demo() {
            return Future.succeededFuture("hello word! mirage...");
        }

        @GetMapping("/get")
        public Future<String> get(@QueryParam("name") String name) {
            return Future.succeededFuture(name);
        }

        /**
         * The ":version" segment is bound by name and converted to Integer, so GET /test/mirage/3
         * yields 3.
         */
        @GetMapping("/mirage/:version")
        public Future<Integer> version(@PathVariable("version") Integer version) {
            return Future.succeededFuture(version);
        }

        @RequestMapping("/ex")
        public Future<Void> ex() {
            // Dividing by zero throws ArithmeticException, so this route always reaches the
            // exception handling and the return is never executed.
            int a = 1 / 0;

            return Future.succeededFuture();
        }

        @PostMapping("/validation")
        public Future<ValidationBean> validationBean(@RequestBody @Validated ValidationBean bean) {
            return Future.succeededFuture(bean);
        }

        @GetMapping("/queryParams")
        public Future<ValidationBean> queryParams(@QueryParam("bean") @Validated ValidationBean bean) {
            return Future.succeededFuture(bean);
        }

        @PostMapping("/form")
        public Future<String> form(@FormAttribute("name") String name) {
            return Future.succeededFuture(name);
        }

        @PostMapping(value = "/fileUpload")
        public Future<Object> fileUpload(@FileUpload @NotNull MultipartFileUpload fileUpload) {
            MultipartFile multipartFile = fileUpload.get();
            // The whole upload is read into one buffer and returned as a string once the read
            // completes.
            return multipartFile.readBuf().compose(buf -> Future.succeededFuture(buf.toString()));
        }

        @PostMapping(value = "/fileUpload-withParams")
        public Future<Object> fileUploadWithParams(@FileUpload @NotNull MultipartFileUpload fileUpload,
                                                   @FormAttribute("options") String options) {
            MultipartFile multipartFile = fileUpload.get();
            // The file text is joined to the form field, so content "abc" with options "x" returns
            // "abc: x".
            return multipartFile.readBuf().compose(buf -> Future.succeededFuture(buf.toString() + ": " + options));
        }

        @GetMapping("/header")
        public Future<String> header(@RequestHeader(name = "host") String host) {
            return Future.succeededFuture(host);
        }

        /**
         * GET and POST on /test/restful go to different methods, which return "get" and "post".
         */
        @GetMapping("/restful")
        public Future<String> restfulGet() {
            return Future.succeededFuture("get");
        }

        @PostMapping("/restful")
        public Future<String> restfulPost() {
            return Future.succeededFuture("post");
        }

    }

    public static class ValidationBean {

        @NotBlank(message = "名称不可以为空！")
        private String name;
        @NotBlank(message = "值不可以为空！")
        private String value;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
