package com.hello.sandbox.ui.base.adapter

abstract class BaseItemClickListener<T : Any> {

    abstract fun onClick(holder: BaseHolder<T, *, *>, data: T, position: Int)
}
