/*
 * Shows a bubble with the permission's title and description while a permission request runs.
 * Launch sets mRequestFlag, passes the permissions to PermissionRequester, and schedules a check
 * 200 ms later. That check shows the bubble only if the request is still running and the activity
 * is alive. Finish clears the flag and dismisses the bubble, so a request that ends within 200 ms
 * never shows it.
 */
package com.hello.sandbox.ui.permissions

import android.app.Activity
import com.hello.sandbox.common.ThreadUtil
import k6.PermissionRequester
import k6.RequestCallback
import k6.RequestInterceptor

/**
 * Shows a push bubble with the permission's purpose while a permission request is running.
 */
class PermissionInterceptor(
    private val permissionTitle: String,
    private val permissionDesc: String
) : RequestInterceptor {

    /**
     * Created on the first delayed show and reused for later requests on this interceptor.
     */
    private var simplePushPopupWindow: SimplePushPopupWindow? = null
    /**
     * True from launch until finish; the delayed task reads it to skip showing after the request
     * has ended.
     */
    private var mRequestFlag = false

    override fun finishPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        skipRequest: Boolean,
        callback: RequestCallback?
    ) {
        mRequestFlag = false
        // Still null here when the request ended before the delayed task created the bubble.
        simplePushPopupWindow?.dismiss()
    }

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        callback: RequestCallback?
    ) {
        mRequestFlag = true
        // Passes a new ArrayList copy of the list along with this interceptor.
        PermissionRequester.requestPermissions(
            activity,
            ArrayList(allPermissions),
            this,
            callback
        )

        ThreadUtil.postDelayed(activity, {
            if (mRequestFlag && !activity.isFinishing && !activity.isDestroyed) {
                if (simplePushPopupWindow == null) {
                    simplePushPopupWindow = SimplePushPopupWindow(activity, permissionTitle, permissionDesc)
                }
                simplePushPopupWindow?.show()
            }
        }, 200L)
    }

    override fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        skipRequest: Boolean,
        callback: RequestCallback?
    ) {
        // Only forwards the denied list; the bubble is left to finishPermissionRequest.
        callback?.onDenied(deniedPermissions, skipRequest)
    }
}
