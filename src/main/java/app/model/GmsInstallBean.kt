/*
 * Reports one user's install outcome as a success flag and message text.
 */
package app.model

data class GmsInstallBean(
        val userID: Int,
        val success: Boolean,
        val msg: String,
)
