/*
 * Ties an app for one user ID to a mutable location pattern and an optional BLocation.
 */
package app.model

import android.graphics.drawable.Drawable
import com.hello.sandbox.entity.location.BLocation

data class FakeLocationBean(
        val userID: Int,
        val name: String,
        val icon: Drawable,
        val packageName: String,
        var fakeLocationPattern:Int,
        var fakeLocation: BLocation?
)
