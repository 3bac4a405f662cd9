package app.support

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Extension handlers notified of unhandled coroutine exceptions.
 */
object CoroutineHandlers {
    @JvmField
    val handlers: List<CoroutineExceptionHandler> = HandlerLoader.load().asSequence().toList()
}
