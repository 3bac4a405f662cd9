package com.hello.sandbox.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hello.sandbox.ui.home.HomeAct
import com.hello.sandbox.user.UserManager
import top.drararen.blackboxa.databinding.ActivityLoginBinding

/**
 * Shown after logging out: entering makes a new guest account and opens home.
 */
class LoginAct : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnLogin.setOnClickListener {
            // A guest id is created on first use.
            UserManager.getInstance().guestId
            HomeAct.start(this)
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginAct::class.java))
        }
    }
}
