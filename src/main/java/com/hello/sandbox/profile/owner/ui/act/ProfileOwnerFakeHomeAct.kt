package com.hello.sandbox.profile.owner.ui.act

import android.content.Context
import android.content.Intent
import com.hello.sandbox.ui.home.HomeAct

/**
 * The home screen shown when the user skips creating the work profile: the base space's home,
 * with its home and me tabs.
 */
class ProfileOwnerFakeHomeAct : HomeAct() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileOwnerFakeHomeAct::class.java))
        }
    }
}
