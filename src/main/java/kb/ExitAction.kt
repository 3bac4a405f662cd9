package kb

/** What a view runs when it is dismissed. */
fun interface ExitAction {
    fun call()
}
