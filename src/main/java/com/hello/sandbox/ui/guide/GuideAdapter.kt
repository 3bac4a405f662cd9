/*
 * RecyclerView adapter that shows each HideGuideInfo in mList as one guide_pager_item page. The
 * item count is taken from mList's size.
 */
package com.hello.sandbox.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hello.miheapp.R

class GuideAdapter(
    var mList: ArrayList<HideGuideInfo>
) : RecyclerView.Adapter<GuideAdapter.PagerViewHolder>() {
    /**
     * The type Pager view holder.
     */
    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(info: HideGuideInfo, pos: Int) {
            // The image and title ids come from com.hello.sandbox.R, while the description id and
            // the layout come from com.hello.miheapp.R. All three views must exist in
            // guide_pager_item.
            itemView.findViewById<ImageView>(com.hello.sandbox.R.id.image).setImageDrawable(info.icon)
            itemView.findViewById<TextView>(com.hello.sandbox.R.id.title).text = info.title
            itemView.findViewById<TextView>(R.id.description).text = info.description
        }
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.bind(mList[position], position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.guide_pager_item, parent, false)
        return PagerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }
}
