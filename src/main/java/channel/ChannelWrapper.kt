/*
 * A send channel that also carries ChannelMarker and exposes its underlying channel.
 */
package channel

import coroutines.ChannelMarker

interface ChannelWrapper<E> : SendChannel<E>, ChannelMarker {
    val channel: SendChannel<E>
}
