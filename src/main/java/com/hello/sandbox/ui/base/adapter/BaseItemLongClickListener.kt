package com.hello.sandbox.ui.base.adapter

import androidx.viewbinding.ViewBinding

abstract class BaseItemLongClickListener<T : Any> {

    /** True when the long click was handled. */
    abstract fun onLongClick(binding: ViewBinding, data: T, position: Int): Boolean
}
