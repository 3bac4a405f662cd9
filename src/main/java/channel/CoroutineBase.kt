package channel

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.channels.Channel

/**
 * A coroutine that sends into its inner channel. It is the completion of its body: a normal end
 * calls onCompleted, a failure calls onCancelled (nobody above it handles the failure).
 */
open class CoroutineBase<E>(
    final override val context: CoroutineContext,
    kind: ChannelKind
) : SendChannel<E>, Continuation<Unit> {
    val innerChannel: Channel<E> = Channel(kind.capacity)

    @Volatile
    private var completed = false

    open fun isActive(): Boolean = !completed

    open fun onCancelled(cause: Throwable, handled: Boolean) {}

    open fun onCompleted(value: Unit) {}

    override fun resumeWith(result: Result<Unit>) {
        completed = true
        result.fold({ onCompleted(it) }, { onCancelled(it, false) })
    }

    override suspend fun send(element: E) = innerChannel.send(element)

    override fun offer(element: E): Boolean = innerChannel.trySend(element).isSuccess

    /** Null when the element was queued, otherwise the failed result that tells why. */
    override fun enqueueSend(element: E): Any? = innerChannel.trySend(element).takeIf { it.isFailure }

    override fun close(cause: Throwable?): Boolean = innerChannel.close(cause)

    override fun invokeOnClose(handler: (Throwable?) -> Unit) = innerChannel.invokeOnClose(handler)

    @OptIn(DelicateCoroutinesApi::class)
    override fun isClosedForSend(): Boolean = innerChannel.isClosedForSend
}
