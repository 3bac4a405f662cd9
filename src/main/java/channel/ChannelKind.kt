package channel

import kotlinx.coroutines.channels.Channel

/**
 * How the inner channel of a CoroutineBase buffers: the capacities of kotlinx's channels.
 */
enum class ChannelKind(val capacity: Int) {
    RENDEZVOUS(Channel.RENDEZVOUS),
    BUFFERED(Channel.BUFFERED),
    CONFLATED(Channel.CONFLATED),
    UNLIMITED(Channel.UNLIMITED)
}
