/*
 * Keeps the item list behind a RecyclerView and hands each row to its holder's bindView, wiring
 * optional click and long-click listeners that look the item up by the holder's current position.
 * The list mutators change only the backing ArrayList and send no change notifications, so callers
 * must notify the adapter themselves after using them.
 */
package com.hello.sandbox.ui.base.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseAdapter<T : Any> : RecyclerView.Adapter<BaseHolder<T, out ViewBinding, out BaseAdapter<T>>>() {
    private val data = ArrayList<T>()

    var itemClickListener : BaseItemClickListener<T>? = null
    var itemLongClickListener : BaseItemLongClickListener<T>? = null

    override fun onBindViewHolder(holder: BaseHolder<T, out ViewBinding, out BaseAdapter<T>>, position: Int) {
        holder.bindView(data[position], position)
        // The listener is copied to a local at bind time, so assigning a new one reaches only rows
        // bound afterwards.
        val tmpItemClickListener = itemClickListener
        if (tmpItemClickListener != null){
            holder.itemView.setOnClickListener {
                // The position is read at click time, so a row moved by a change that did not
                // rebind it still reports its own item; a row on its way out reports nothing.
                val current = holder.bindingAdapterPosition
                if (current != RecyclerView.NO_POSITION) tmpItemClickListener.onClick(holder, data[current], current)
            }
        }
        val tmpItemLongClickListener = itemLongClickListener
        if (tmpItemLongClickListener != null){
            holder.itemView.setOnLongClickListener {
                val current = holder.bindingAdapterPosition
                // Returning false when the row has no position leaves the long press unconsumed.
                current != RecyclerView.NO_POSITION && tmpItemLongClickListener.onLongClick(holder.binding, data[current], current)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


    open fun add(data: T) {
        this.data.add(data)
    }

    open fun remove(data: T) {
        this.data.remove(data)
    }

    open fun addAll(items: List<T>) {
        this.data.addAll(items)
    }

    open fun clear(){
        this.data.clear()
    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it also send no
     * notifications.
     */
    open fun getData(): MutableList<T> {
        return data
    }

    open fun removeAll(items: List<T>) {
        this.data.removeAll(items)
    }
}
