/*
 * Receiving side of a channel: suspending and immediate receives, cancellation with an optional
 * cause, and iteration.
 */
package channel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult

interface ReceiveChannel<E> {
    suspend fun receive(): ChannelResult<E>
    fun tryReceive(): Any?
    fun cancel(cause: CancellationException?)
    fun iterator(): ChannelIterator<E>
}
