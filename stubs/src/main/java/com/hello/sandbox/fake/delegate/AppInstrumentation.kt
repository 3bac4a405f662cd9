// Stand-in for the sandbox engine's Instrumentation delegate (not served). In a guest process the
// engine re-installs its hook after the crash reporter replaced the Instrumentation; this stand-in
// runs no guest process and installs no hook, so there is nothing to restore.
package com.hello.sandbox.fake.delegate

class AppInstrumentation private constructor() {

    fun fixRifleHook() {
    }

    companion object {
        private val instance = AppInstrumentation()

        fun get(): AppInstrumentation = instance
    }
}
