/*
 * Shows a screen whose button toggles a stored switch and is labelled by that switch's state.
 * onCreate reads the switch once into a shared boolean holder, which each click flips. On each
 * click, the handler stores the new state, calls open or close on ScreenOrientationHelper's
 * instance, shows a toast and tracks an analytics event. It then launches
 * ProfileOwnerEmptyActivity with the new state in an extra.
 */
package com.hello.sandbox.ui.screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import top.drararen.blackboxa.databinding.ActivityScreenOrientationBinding

class ScreenOrientationActivity : AppCompatActivity() {

    /**
     * Lazy, so the binding is inflated on first use, which is the setContentView call in onCreate.
     */
    private val viewBinding: ActivityScreenOrientationBinding by lazy {
        ActivityScreenOrientationBinding.inflate(this.layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        viewBinding.id2Title.setLeftIconOnClick {
            finish()
        }

        // A Ref.BooleanRef rather than a local var, so the companion's onSwitchClick can change
        // the state that later clicks read.
        val isOpen = Ref.BooleanRef()
        isOpen.element = ScreenOrientationHelper.isSwitchOpen(this)
        if (isOpen.element) {
            viewBinding.btnOpenIcon.text = getString(R.string.screen_close)
        } else {
            viewBinding.btnOpenIcon.text = getString(R.string.screen_open)
        }
        ViewUtil.singleClickListener(viewBinding.btnOpenIcon) { onSwitchClick(isOpen, this, it) }
    }

    companion object {
        @JvmStatic
        fun onSwitchClick(isOpen: Ref.BooleanRef, act: ScreenOrientationActivity, view: View) {
            // The new state is stored first: open() applies the stored switch. It is also stored
            // before the profile-space activity is launched, so it persists even if that launch
            // fails below.
            ScreenOrientationHelper.updateSwitch(act, !isOpen.element)
            // isOpen still holds the old state here, so true means the user is turning the switch
            // off.
            if (isOpen.element) {
                isOpen.element = false
                act.viewBinding.btnOpenIcon.text = act.getString(R.string.screen_open)
                ScreenOrientationHelper.getInstance().close()
                Toast.message(act.getString(R.string.screen_close_message))
                SensorsAnalyticsSdkHelper.getInstance().trackMC(
                    "screenOver_suc", JSONObject()
                    .put("screen_over_status", "close")
                )
            } else {
                act.viewBinding.btnOpenIcon.text = act.getString(R.string.screen_close)
                isOpen.element = true
                ScreenOrientationHelper.getInstance().open()
                Toast.message(act.getString(R.string.screen_open_message))
                SensorsAnalyticsSdkHelper.getInstance().trackMC(
                    "screenOver_suc", JSONObject()
                    .put("screen_over_status", "open")
                )
            }
            // A failed launch is only printed; the stored switch, button text and open or close
            // call made above all stay in effect.
            runCatching {
                Util.startActivity(
                    act,
                    "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                    ProfileOwnerEmptyActivity::class.java
                ) { intent ->
                    intent.putExtra("key_action_custom", ProConstant.ACTION_FLIP_SWITCH_CHANGE)
                    // Read after the branch above flipped isOpen, so this carries the new state,
                    // e.g. false after closing.
                    intent.putExtra("key_flip_switch_open_value", isOpen.element)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }
    }
}
