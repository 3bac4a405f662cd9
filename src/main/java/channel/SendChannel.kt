/*
 * Sending side of a channel: suspending and immediate sends, closing with an optional cause, and
 * close callbacks.
 */
package channel

interface SendChannel<E> {
    suspend fun send(element: E)
    fun offer(element: E): Boolean
    fun enqueueSend(element: E): Any?
    fun close(cause: Throwable? = null): Boolean
    fun invokeOnClose(handler: (Throwable?) -> Unit)
    fun isClosedForSend(): Boolean
}
