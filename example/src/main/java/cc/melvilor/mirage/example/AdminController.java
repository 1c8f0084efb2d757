package cc.melvilor.mirage.example;

import cc.melvilor.mirage.restful.bind.annotation.GetMapping;
import cc.melvilor.mirage.restful.bind.annotation.RestController;

import io.vertx.core.Future;

/**
 * 受 {@link ApiKeyFilter} 保护的接口
 */
@RestController
public class AdminController {

    @GetMapping("/admin/status")
    public Future<String> status() {
        return Future.succeededFuture("ok");
    }

}
