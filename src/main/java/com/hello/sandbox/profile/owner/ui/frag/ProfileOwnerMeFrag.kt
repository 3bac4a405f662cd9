/*
 * Extends MeFrag so that the help, about-us, rotate-screen and uninstall-and-logout actions all
 * open BaseSpaceEmptyActivity instead of being handled in this fragment. Every launch goes through
 * Util.startActivity with the same action string and activity class. The intent extra
 * "key_action_custom" carries a ProConstant action code that tells the activity which task to run.
 */
package com.hello.sandbox.profile.owner.ui.frag

import androidx.fragment.app.Fragment
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.BaseSpaceEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.ui.home.MeFrag
import com.hello.sandbox.util.ChannelHelper

class ProfileOwnerMeFrag : MeFrag() {
    override fun initClickListener() {
        super.initClickListener()
        // Help is wrapped in ViewUtil.singleClickListener, while the about-us entry below gets a
        // plain setOnClickListener.
        ViewUtil.singleClickListener(binding.llHelp) {
            Util.startActivity(fragmentOwner.hostActivity(), "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",BaseSpaceEmptyActivity::class.java) {intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_FEED_BACK)
            }
        }

        binding.customActionEntry.setOnClickListener {
            Util.startActivity(fragmentOwner.hostActivity(), "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",BaseSpaceEmptyActivity::class.java) {intent ->
                intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_SPACE_ABOUT_US)
            }
        }

        // On Xiaomi channel builds the rotate-screen row gets no listener from this method.
        if (!ChannelHelper.isXiaomi()) {
            ViewUtil.singleClickListener(binding.rlRotateScreen) {
                Util.startActivity(fragmentOwner.hostActivity(), "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",BaseSpaceEmptyActivity::class.java) {intent ->
                    intent.putExtra("key_action_custom", ProConstant.ACTION_OPEN_BASE_ROTATE_SCREEN)
                }
            }
        }
    }

    /**
     * Left empty and super is not called, so the base class's app-info setup does not run for this
     * fragment.
     */
    override fun initAppInfos() {
    }

    /**
     * The uninstall-and-logout work is handed to the activity by its action code instead of being
     * done here.
     */
    override fun unInstallAllAndLogout() {
        Util.startActivity(fragmentOwner.hostActivity(), "com.hello.sandbox.profile.owner.START_BASE_SPACE_EMPTY_ACTIVITY",BaseSpaceEmptyActivity::class.java) {intent ->
            intent.putExtra("key_action_custom", ProConstant.ACTION_UNINSTALL_ALL_AND_LOGOUT)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): Fragment = ProfileOwnerMeFrag()
    }
}
