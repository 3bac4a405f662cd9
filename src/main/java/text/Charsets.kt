package text

import java.nio.charset.Charset

/**
 * Charset constants. Only UTF-8 is kept; the other standard charsets are just looked up.
 */
object Charsets {
    @JvmField
    val UTF8: Charset = Charset.forName("UTF-8")

    /**
     * Charset.forName throws if any of these standard charsets is unavailable.
     */
    init {
        Charset.forName("UTF-16")
        Charset.forName("UTF-16BE")
        Charset.forName("UTF-16LE")

        Charset.forName("US-ASCII")
        Charset.forName("ISO-8859-1")
    }
}
