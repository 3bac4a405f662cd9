/*
 * Wraps a given coroutine context as a CoroutineScope, exposing it unchanged and printing it in
 * toString.
 */
package app.support

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ContextScope(context: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext = context
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
