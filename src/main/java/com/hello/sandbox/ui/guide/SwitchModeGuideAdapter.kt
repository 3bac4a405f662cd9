/*
 * Supplies a RecyclerView with one page per SwitchModeGuideInfo in the list it is given. Each page
 * is inflated from the pro mode guide pager item layout and filled with that info's drawable and
 * description text.
 */
package com.hello.sandbox.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hello.miheapp.R

class SwitchModeGuideAdapter(private val mList: ArrayList<SwitchModeGuideInfo>) :
    RecyclerView.Adapter<SwitchModeGuideAdapter.PagerViewHolder>() {

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.bind(mList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.popup_switch_pro_mode_guide_pager_item, parent, false)
        return PagerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are looked up and set again on every bind, so a recycled holder shows only
         * the content for its current position, and the item layout must contain both ids.
         */
        fun bind(info: SwitchModeGuideInfo, position: Int) {
            itemView.findViewById<ImageView>(com.hello.sandbox.R.id.image).setImageDrawable(info.image)
            itemView.findViewById<TextView>(R.id.description).text = info.description
        }
    }
}
