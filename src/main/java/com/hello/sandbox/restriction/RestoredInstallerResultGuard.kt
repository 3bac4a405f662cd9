/*
 * Remembers whether an installer result is still awaited; the first focused-window event while
 * waiting returns true once and then clears the wait.
 */
package com.hello.sandbox.restriction

internal class RestoredInstallerResultGuard(private var awaitingResult: Boolean) {

    fun onInstallerResult() {
        awaitingResult = false
    }

    fun onHostWindowFocusChanged(windowFocused: Boolean): Boolean {
        if (!windowFocused || !awaitingResult) {
            return false
        }

        awaitingResult = false
        return true
    }
}
