package com.hello.sandbox.ui.search

import android.view.View
import top.drararen.blackboxa.bean.InstalledAppBean

/** A tap on a row of the app picker; [view] is the row's action button. */
interface OnSearchItemClickListener {
    fun onSearchItemClick(view: View, bean: InstalledAppBean)
}
