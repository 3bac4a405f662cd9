package app.support

/**
 * Extension handlers notified of unhandled coroutine exceptions.
 */
object CoroutineHandlers {
    @JvmField
    val handlers: List<v9.u> = HandlerLoader.load().asSequence().toList()
}
