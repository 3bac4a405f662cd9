/*
 * Wraps one SelectHandler; toString shows it inside a WaiterEB label.
 */
package channel

import coroutines.SelectHandler

class Waiter(
    val continuation: SelectHandler
) {
    override fun toString(): String {
        return "WaiterEB($continuation)"
    }
}
