/*
 * Builds the rows of a search header list of suggested apps and sends taps back to a listener
 * supplied by the caller. The factory inflates item_search_header for every view type and gives
 * each AppHolder the listener it was built with. The holder binds a SuggestAppInfo's icon and name
 * in setContent and sets the click handler again on each bind, so a recycled row reports the data
 * it now shows.
 */
package com.hello.sandbox.ui.search

import android.view.View
import android.view.ViewGroup

import cbfg.rvadapter.RVHolder
import cbfg.rvadapter.RVHolderFactory

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.hello.miheapp.R
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.suggest.OnSuggestItemClickListener
import com.hello.sandbox.ui.home.SuggestAppInfo
import com.hello.sandbox.util.GlideImageLoader

import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.databinding.ItemSearchHeaderBinding

class HeaderAdapter(var onSuggestItemClickListener: OnSuggestItemClickListener) :
    RVHolderFactory() {

    /**
     * Ignores viewType and data, so every row gets the same layout and holder.
     */
    override fun createViewHolder(group: ViewGroup?, viewType: Int, data: Any): RVHolder<out Any> {
        return AppHolder(inflate(R.layout.item_search_header, group), onSuggestItemClickListener)
    }

    class AppHolder(
        itemView: View,
        private var onSuggestItemClickListener: OnSuggestItemClickListener,
    ) : RVHolder<SuggestAppInfo>(itemView) {
        val binding: ItemSearchHeaderBinding = ItemSearchHeaderBinding.bind(itemView)

        override fun setContent(data: SuggestAppInfo, isSelected: Boolean, payloads: Any?) {
            // A ready drawable wins; only when it is null is the icon loaded through Glide, with a
            // placeholder and a 40-pixel corner radius.
            if (data.drawableRes != null) {
                binding.icon.setImageDrawable(data.drawableRes)
            } else {
                GlideImageLoader.getInstance()
                    .loadImage(App.app, data.icon, R.drawable.app_icon_placeholder, binding.icon,
                        RequestOptions.bitmapTransform(RoundedCorners(40)))
            }
            binding.name.text = data.name
            ViewUtil.singleClickListener(itemView) { view ->
                onItemClick(data, view)
            }
        }

        private fun onItemClick(data: SuggestAppInfo, view: View) {
            // Passes the row's itemView rather than the view given to the click handler, plus
            // bindingAdapterPosition read at click time.
            onSuggestItemClickListener.onSuggestItemClick(itemView, data, bindingAdapterPosition)
        }
    }
}
