package app.support

import kotlin.coroutines.CoroutineContext

/**
 * Scope that only carries the given context.
 */
class ContextScope(context: CoroutineContext) : v9.w_2 {
    override val coroutineContext: CoroutineContext = context
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
