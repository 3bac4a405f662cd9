package com.hello.sandbox.ui.password

import android.os.Bundle
import android.view.View
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.util.SharedPrefUtils
import top.drararen.blackboxa.databinding.ActivitySettingPasswordFragBinding
import v.InputCodeView

/**
 * Sets the lock password: four digits typed twice. When the second entry matches the first it is
 * saved as setting_password, which AppLockActivity checks; otherwise both are asked for again.
 */
class SettingPasswordActivity : BaseAct() {

    private val viewBinding by lazy { ActivitySettingPasswordFragBinding.inflate(layoutInflater) }
    private var firstInput: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.help.text = "请设置4位数字密码"
        viewBinding.sui.setOnClickListener { onPasswordViewClick(this, it) }
        viewBinding.sui.setTextChangeListener { onInput(it) }
        viewBinding.sui.postDelayed({ viewBinding.sui.showKeyboard() }, 500)
    }

    private fun onInput(text: String?) {
        if (text == null || text.length < InputCodeView.CODE_LENGTH) return
        val first = firstInput
        if (first == null) {
            firstInput = text
            viewBinding.help.text = "请再次输入密码"
        } else if (first == text) {
            SharedPrefUtils.saveData(this, "setting_password", text)
            ToastUtil.message("密码设置成功")
            finish()
            return
        } else {
            firstInput = null
            viewBinding.help.text = "请设置4位数字密码"
            ToastUtil.message("两次输入的密码不一致，请重新设置")
        }
        viewBinding.sui.setText("")
    }

    companion object {
        /** A tap on the code field brings the keyboard back. */
        @JvmStatic
        fun onPasswordViewClick(act: SettingPasswordActivity, view: View) {
            act.viewBinding.sui.showKeyboard()
        }
    }
}
