package cc.melvilor.mirage.kotlin

import io.vertx.core.Vertx
import io.vertx.kotlin.coroutines.dispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts [block] as a coroutine on the dispatcher of the Vert.x context current at the call and returns at once.
 *
 * @throws IllegalStateException when called outside a Vert.x context
 */
fun mirageLaunch(block: suspend CoroutineScope.() -> Unit): Job {
    // currentContext is null off a Vert.x thread, and checkNotNull then throws
    // IllegalStateException.
    val context = checkNotNull(Vertx.currentContext()) { "mirageLaunch must be called on a Vert.x context" }
    // The new scope has no parent job, so the coroutine is not cancelled with its caller; only the
    // returned Job controls it.
    return CoroutineScope(context.dispatcher()).launch(block = block)
}
