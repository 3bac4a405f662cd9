/*
 * Adapts a SelectSink that accepts any supertype of ChannelResult<E> into a SelectHandler. It
 * casts the sink once and passes each select call on unchanged, with its slot and index.
 */
package channel

import coroutines.SelectHandler
import coroutines.SelectSink
import kotlinx.coroutines.channels.ChannelResult
import support.Slot

class ChannelSenderAdapter<E>(
    sender: SelectSink<in ChannelResult<E>>
) : SelectHandler {
    @Suppress("UNCHECKED_CAST")
    val sender: SelectSink<ChannelResult<E>> = sender as SelectSink<ChannelResult<E>>

    override fun select(slot: Slot<*>, index: Int) {
        sender.select(slot, index)
    }
}
