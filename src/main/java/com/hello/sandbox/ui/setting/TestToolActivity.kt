/*
 * Shows TestToolFragment as the whole content of this activity.
 */
package com.hello.sandbox.ui.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts TestToolFragment, the local switches of the app. */
class TestToolActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TestToolFragment()).commit()
        }
    }
}
