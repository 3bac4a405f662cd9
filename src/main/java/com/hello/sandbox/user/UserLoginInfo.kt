/*
 * Holds a user's id, empty by default; @Keep preserves it from shrinking.
 */
package com.hello.sandbox.user

import androidx.annotation.Keep

@Keep
data class UserLoginInfo(var userId: String="") {

}
