package com.hello.sandbox.ui.base.adapter

abstract class BaseItemCheckedChangeListener<T : Any> {

    abstract fun onCheckedChanged(data: T, position: Int, checked: Boolean)
}
