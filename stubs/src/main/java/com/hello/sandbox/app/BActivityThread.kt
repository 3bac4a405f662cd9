// Stand-in for the sandbox engine's guest activity thread (not served): the sandbox user whose
// application was bound last in this process.
package com.hello.sandbox.app

object BActivityThread {

    @Volatile
    internal var userId = 0

    fun getUserId(): Int = userId
}
