package com.hello.sandbox.ui.base.adapter

fun interface BaseItemClickListener<T : Any> {

    fun onClick(holder: BaseHolder<T, *, *>, data: T, position: Int)
}
