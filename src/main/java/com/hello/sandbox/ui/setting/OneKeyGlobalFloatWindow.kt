/*
 * Shows a single overlay window with a close button. A tap on the button starts a profile-space
 * activity asking to return to the desktop, silences the accessibility watcher, finishes all app
 * activities and dismisses the window. showAppFloat checks the one-key-hide setting and the
 * overlay permission, then showFloat builds an EasyWindow from a layout. It sets the window's
 * gravity, size, position and flags, attaches a config listener and adds the root view to the
 * WindowManager. While the easyWindow field is set, showFloat does nothing. hideFloat and the
 * close button clear it so a later call builds a fresh window.
 */
package com.hello.sandbox.ui.setting

import android.app.Activity
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.hello.miheapp.R
import com.hello.sandbox.profile.owner.ProConstant
import com.hello.sandbox.profile.owner.WatchingAccessibilityService
import com.hello.sandbox.profile.owner.ui.act.ProfileOwnerEmptyActivity
import com.hello.sandbox.profile.owner.utils.Util
import com.hello.sandbox.util.LocalAppConfig

import floatwindow.CloseClickListener
import floatwindow.ConfigChangeListener
import floatwindow.EasyWindow

import floatwindow.callback.EasyWindowCallback
import floatwindow.callback.SimpleEasyWindowCallback

import top.drararen.blackboxa.app.App

object OneKeyGlobalFloatWindow {


    private var easyWindow: EasyWindow<*>? = null


    private fun showFloat(activity: Activity) {
        if (easyWindow != null) return
        val windowCallback: EasyWindowCallback = SimpleEasyWindowCallback()
        windowCallback.autoDismiss = false
        val application = activity.application
        val easyWindow = EasyWindow<Any>(application)
        val view = LayoutInflater.from(application)
            .inflate(R.layout.one_key_global_float_view, easyWindow.rootView, false)
        // Leaves the inflated view as the root's only child.
        if (easyWindow.rootView.childCount > 0) easyWindow.rootView.removeAllViews()
        easyWindow.rootView.addView(view)
        val layoutParams: ViewGroup.LayoutParams? = view.layoutParams
        // Zeroed margins make the window match the view's own bounds.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        }
        val windowParams: WindowManager.LayoutParams = easyWindow.layoutParams
        // A window without gravity takes it from the view's FrameLayout or LinearLayout params,
        // where -1 means unset, and falls back to CENTER.
        if (windowParams.gravity == Gravity.NO_GRAVITY) {
            if (layoutParams is FrameLayout.LayoutParams) {
                val gravity: Int = layoutParams.gravity
                if (gravity != -1) { windowParams.gravity = gravity }
            } else if (layoutParams is LinearLayout.LayoutParams) {
                val gravity: Int = layoutParams.gravity
                if (gravity != -1) windowParams.gravity = gravity
            }

            // 如果没有配置有效的布局方向就使用默认的
            if (windowParams.gravity == Gravity.NO_GRAVITY) {
                windowParams.gravity = Gravity.CENTER
            }
        }
        if (layoutParams != null) {
            // When the window wraps content in both directions it adopts the view's size;
            // otherwise the window's size is pushed onto the view.
            if (windowParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && windowParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                windowParams.width = layoutParams.width
                windowParams.height = layoutParams.height
            } else {
                layoutParams.width = windowParams.width
                layoutParams.height = windowParams.height
            }
        }
        easyWindow.refreshParams()


        //设置参数
        easyWindow.layoutParams.gravity = Gravity.RIGHT or Gravity.TOP
        easyWindow.refreshParams()


        easyWindow.addAction(Runnable { easyWindow.updateView() })
        easyWindow.layoutParams.y = 200
        easyWindow.refreshParams()
        easyWindow.addAction(Runnable { easyWindow.updateView() })


        // 设置窗口回调
        easyWindow.callback = windowCallback
        easyWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // Lets the window extend past the screen edges.
        easyWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        if (easyWindow.isShowing) {
            easyWindow.updateView();
            // 通知显示回调
            windowCallback.onShow(easyWindow);
        }

        // The listener is registered on the application context so it hears configuration changes,
        // and it is tied to this window so it can act on them.
        if (easyWindow.configListener == null) {
            easyWindow.configListener =
                ConfigChangeListener(easyWindow.context.resources.configuration)
        }

        val configListener = easyWindow.configListener!!
        easyWindow.context.applicationContext.registerComponentCallbacks(configListener)
        configListener.window = easyWindow

        val closeButton = easyWindow.rootView.findViewById<View>(R.id.tv_one_key_close_app)
        // The close button takes taps, so the window must be touchable again.
        easyWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        closeButton.isClickable = true
        closeButton.setOnClickListener(CloseClickListener(easyWindow) { window, _ ->
            //跳转
            runCatching {
                Util.startActivity(
                    activity,
                    "com.hello.sandbox.profile.owner.START_PROFILE_SPACE_EMPTY_ACTIVITY",
                    ProfileOwnerEmptyActivity::class.java
                ) { intent ->
                    intent.putExtra("key_action_custom", ProConstant.ACTION_RETURN_TO_DESKTOP)
                }
                WatchingAccessibilityService.setSilence(true)
            }
            App.app.finishAllActivities()
            window.dismiss()
            // Clearing the singleton lets the next showAppFloat build a new window.
            OneKeyGlobalFloatWindow.easyWindow = null
        });

        if (easyWindow.rootView.childCount == 0 || easyWindow.layoutParams == null) {
            throw IllegalArgumentException("WindowParams and view cannot be empty")
        }
        if (easyWindow.isShowing) {
            easyWindow.updateView()
        } else {
            val windowContext = easyWindow.context
            // When the context is a finishing or destroyed Activity, the window is stored without
            // being added and the method returns early. Later calls then do nothing until
            // hideFloat clears it.
            if (windowContext is Activity) {
                if (windowContext.isFinishing || windowContext.isDestroyed) {
                    OneKeyGlobalFloatWindow.easyWindow = easyWindow
                    return
                }
            }
            try {
                // A root view still attached from an earlier add is removed first, so addView does
                // not fail on an existing parent.
                if (easyWindow.rootView.parent != null) {
                    easyWindow.windowManager.removeViewImmediate(easyWindow.rootView)
                }
                easyWindow.windowManager.addView(easyWindow.rootView, easyWindow.layoutParams)
                easyWindow.isShowing = true

                // 通知显示回调
                val windowCallback = easyWindow.callback
                windowCallback?.onShow(easyWindow)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }
        // A window that could not be added is released, not kept, so a later call tries again.
        if (easyWindow.isShowing) OneKeyGlobalFloatWindow.easyWindow = easyWindow else easyWindow.dismiss()
    }


    /**
     * With no stored window this only clears the field, so the next showFloat builds anew.
     */
    fun hideFloat(){
        easyWindow?.dismiss()
        easyWindow = null
    }

    fun showAppFloat(activity: Activity) {
        if (!LocalAppConfig.canOneKeyHideApp(activity)) return
        // Without overlay permission nothing is shown, and no permission request is made here.
        if (Settings.canDrawOverlays(activity)) {
            showFloat(activity)
        }
    }


}
