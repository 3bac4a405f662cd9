/*
 * Kotlin extension that passes the receiver view and the listener on to the common
 * ViewUtil.singleClickListener.
 */
package com.hello.sandbox.util

import android.view.View

fun View.singleClickListener(onClickListenr: View.OnClickListener) {
  return com.hello.sandbox.common.util.ViewUtil.singleClickListener(this, onClickListenr)
}
