/*
 * Base row holder that keeps its view binding and owning adapter; subclasses fill the row in
 * bindView.
 */
package com.hello.sandbox.ui.base.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseHolder<T : Any, VB: ViewBinding, BA : BaseAdapter<T>>(
    val binding: VB,
    val adapter: BA,
) : RecyclerView.ViewHolder(binding.root) {
    abstract fun bindView(data: T, position: Int)
}
