/*
 * Checks that a CoroutineHandler subclass can suspend inside handleEvent, through delay and an
 * awaited future, and still answer the request. It uses a plain Vert.x router and server on a free
 * port and blocks until the reply arrives.
 */
package cc.melvilor.mirage.kotlin

import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.ext.web.Router
import io.vertx.ext.web.RoutingContext
import io.vertx.ext.web.client.WebClient
import io.vertx.kotlin.coroutines.await
import kotlinx.coroutines.delay
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class CoroutineHandlerTest {

    class GreetingHandler : CoroutineHandler<RoutingContext>() {
        override suspend fun handleEvent(event: RoutingContext) {
            delay(50)
            val name = Future.succeededFuture(event.pathParam("name")).await()
            // The reply ends with whether Vertx.currentContext() is the same object
            // getOrCreateContext returns, which is true only when the code resumed on a Vert.x
            // context.
            event.response().end("hello $name on ${Vertx.currentContext() === event.vertx().orCreateContext}")
        }
    }

    @Test
    fun handleEventSuspendsAndAnswers() {
        val vertx = Vertx.vertx()
        try {
            val router = Router.router(vertx)
            router.get("/greet/:name").handler(GreetingHandler())
            // Port 0 lets the system pick a free port, read back through actualPort; each blocking
            // get waits at most 10 seconds.
            val server = vertx.createHttpServer().requestHandler(router).listen(0, "127.0.0.1")
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS)
            val body = WebClient.create(vertx).get(server.actualPort(), "127.0.0.1", "/greet/ann").send()
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS).bodyAsString()
            assertEquals("hello ann on true", body)
        } finally {
            // Closing in finally shuts Vert.x down even when an assertion fails.
            vertx.close().toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS)
        }
    }

}
