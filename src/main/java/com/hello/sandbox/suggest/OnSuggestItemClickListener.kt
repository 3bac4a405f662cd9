package com.hello.sandbox.suggest

import android.view.View
import com.hello.sandbox.ui.home.SuggestAppInfo

/** A tap on a suggested app; [position] is its adapter position. */
interface OnSuggestItemClickListener {
    fun onSuggestItemClick(view: View, item: SuggestAppInfo, position: Int)
}
