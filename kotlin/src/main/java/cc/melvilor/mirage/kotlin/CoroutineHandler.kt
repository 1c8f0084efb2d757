/*
 * Each Vert.x event goes through mirageLaunch to the suspend handleEvent, which does nothing
 * unless a subclass overrides it.
 */
package cc.melvilor.mirage.kotlin

import io.vertx.core.Handler

open class CoroutineHandler<T>: Handler<T> {

    override fun handle(event: T) {
        mirageLaunch {
            handleEvent(event)
        }
    }

    protected open suspend fun handleEvent(event: T) {

    }

}
