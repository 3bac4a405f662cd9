/*
 * Shows the app's version name under a top bar whose left icon closes the screen; start opens it
 * with the same start_from_profile_owner extra that WebviewAct passes.
 */
package com.hello.sandbox.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hello.sandbox.ui.base.BaseAct
import top.drararen.blackboxa.databinding.ActivityAboutBinding

/** Shows the app's name and version. */
class AboutAct : BaseAct() {

    /**
     * Inflated on first use, which is in onCreate after super.onCreate.
     */
    private val viewBinding by lazy { ActivityAboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.topBar.setLeftIconOnClick { finish() }
        viewBinding.tvVersion.text = "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }

    companion object {
        /**
         * The flag is only carried in the intent; this screen never reads it.
         */
        fun start(context: Context, startFromProfileOwner: Boolean) {
            context.startActivity(
                Intent(context, AboutAct::class.java).putExtra("start_from_profile_owner", startFromProfileOwner)
            )
        }
    }
}
