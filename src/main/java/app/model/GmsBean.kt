/*
 * Tracks a mutable GMS-installed flag for each user ID and name.
 */
package app.model

data class GmsBean(
        val userID: Int,
        val userName: String,
        var isInstalledGms: Boolean
)
