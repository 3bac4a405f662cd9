/*
 * Shows the password-entry screen: a themed, top-padded view with a help line and a code input.
 * The input reports typed text to the caller's listener. The host must set listener before the
 * view is created, because onViewCreated hands it to the input only once. Long-pressing the help
 * line copies the guest id to the clipboard and shows a toast.
 */
package com.hello.sandbox.ui.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hello.miheapp.R
import com.hello.sandbox.common.util.ClipboardUtil
import com.hello.sandbox.common.util.MetricsUtil
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.user.UserManager
import top.drararen.blackboxa.databinding.ActivitySettingPasswordFragBinding
import v.InputCodeView

class XiaoMiLockFrag : Fragment() {

    /**
     * The layout is inflated on first access and returned from onCreateView, so later calls reuse
     * the same views.
     */
    private val viewBinding by lazy { ActivitySettingPasswordFragBinding.inflate(layoutInflater) }
    var listener: InputCodeView.TextChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.root.setPadding(0,MetricsUtil.dp(65f),0,0)
        viewBinding.root.setBackgroundResource(R.color.app_theme_color)
        viewBinding.help.text = "忘记密码,请联系微信客服:helpdesk01"
        viewBinding.help.setOnLongClickListener{
            ClipboardUtil.copy("userid:" + UserManager.getInstance().getGuestId())
            ToastUtil.message("userid复制成功，请联系客服：helpdesk01")
            true }

        viewBinding.sui.setTextChangeListener(listener)
        // The keyboard is requested 500 ms later through the input view's own message queue, after
        // this method returns.
        viewBinding.sui.postDelayed({ viewBinding.sui.showKeyboard() }, 500)
    }

    /**
     * Resets the input to empty. Call it only after the view has been created.
     */
    fun clearInputTxt(){ viewBinding.sui.setText("") }
}
