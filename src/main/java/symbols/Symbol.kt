package symbols

/**
 * A named marker object, compared by identity (MiscUtils.CLOSED, AppUtils.resumeToken).
 */
class Symbol(@JvmField val symbol: String, flags: Int) {
    override fun toString(): String = "<$symbol>"
}
