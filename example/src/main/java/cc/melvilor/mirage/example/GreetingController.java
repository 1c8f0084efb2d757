/*
 * Serves greetings under /hello, passing the name path segment and the configured example.greeting
 * text to GreetingService and answering with its result. The second route always throws an
 * IllegalStateException, which GreetingAdvice's IllegalArgumentException handler does not match.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.env.bind.EnvValue;
import cc.melvilor.mirage.restful.bind.annotation.GetMapping;
import cc.melvilor.mirage.restful.bind.annotation.PathVariable;
import cc.melvilor.mirage.restful.bind.annotation.RequestMapping;
import cc.melvilor.mirage.restful.bind.annotation.RestController;

import io.vertx.core.Future;

/**
 * 问候接口，问候语读取自配置 example.greeting
 */
@RestController
@RequestMapping("/hello")
public class GreetingController {

    private final GreetingService greetingService;

    @EnvValue("example.greeting")
    private String greeting;

    public GreetingController(GreetingService greetingService) {
        this.greetingService = greetingService;
    }

    @GetMapping("/:name")
    public Future<String> hello(@PathVariable String name) {
        // greet throws for names over 10 characters before any future exists; the reflective
        // invocation turns that throw into a failed result.
        return Future.succeededFuture(greetingService.greet(greeting, name));
    }

    @GetMapping("/fail/now")
    public Future<String> fail() {
        throw new IllegalStateException("这个错误没有处理方法");
    }

}
