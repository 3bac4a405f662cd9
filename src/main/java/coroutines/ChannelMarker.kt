package coroutines

/** Marks the types that carry a channel. */
interface ChannelMarker
