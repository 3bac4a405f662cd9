/*
 * RecyclerView adapter that inflates guide_pro_mode_item for each ProModeGuideInfo and fills its
 * image and description. getItemCount reads mList on each call, so mList can be swapped because it
 * is a public var. The adapter must still be notified after a swap for the list to redraw.
 */
package com.hello.sandbox.profile.owner.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.miheapp.R

class ProModeGuideAdapter(var mList: ArrayList<ProModeGuideInfo>) :
    RecyclerView.Adapter<ProModeGuideAdapter.PagerViewHolder>() {

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.bind(mList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.guide_pro_mode_item, parent, false)
        return PagerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Looks up both views on every bind. The image id comes from com.hello.sandbox.R and the
     * description id from com.hello.miheapp.R, so both ids must exist in the inflated layout.
     */
    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            proModeGuideInfo: ProModeGuideInfo,
            position: Int
        ) {
            val image = itemView.findViewById<ImageView>(com.hello.sandbox.R.id.image)
            image.setImageDrawable(proModeGuideInfo.icon)
            val description = itemView.findViewById<TextView>(R.id.description)
            description.text = proModeGuideInfo.description
        }
    }
}
