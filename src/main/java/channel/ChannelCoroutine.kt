package channel

import app.support.MiscUtils
import kotlin.coroutines.CoroutineContext

/**
 * The inner channel gets the cause first, and the failure is reported only if the channel refuses
 * it and nobody handled it.
 */
class ChannelCoroutine<E>(
    context: CoroutineContext,
    kind: ChannelKind
) : CoroutineBase<E>(context, kind), ChannelWrapper<E> {
    override val channel: SendChannel<E> get() = this
    override fun isActive(): Boolean = super.isActive()
    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // Report the failure only when the channel did not take it and nobody handled it
        if (!innerChannel.close(cause)) {
            if (!handled)
                MiscUtils.handleCoroutineException(context, cause)
        }
    }

    /**
     * On normal completion the channel closes with no cause, so receivers see it closed rather
     * than failed.
     */
    override fun onCompleted(value: Unit) {
        innerChannel.close()
    }
}
