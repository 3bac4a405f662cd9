package coroutines

import support.Slot

/** Told which slot of a select was chosen, and at which index. */
interface SelectHandler {
    fun select(slot: Slot<*>, index: Int)
}
