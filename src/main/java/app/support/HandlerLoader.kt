package app.support

import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Finds the coroutine exception handlers that the class path declares as services.
 */
object HandlerLoader {
    @JvmStatic
    fun load(): Iterator<CoroutineExceptionHandler> =
        ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).iterator()
}
