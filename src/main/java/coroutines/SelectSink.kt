package coroutines

import support.Slot

/** A select clause that receives values of type T. */
interface SelectSink<T> {
    fun select(slot: Slot<*>, index: Int)
}
