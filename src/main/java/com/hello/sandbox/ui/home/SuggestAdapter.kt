/*
 * Binds suggested apps to RecyclerView rows. The factory builds an AppHolder from
 * home_suggest_item for every row, whatever the view type, and passes on the listener and checker
 * it was given. setContent fills the icon, name, corner label and action text from a
 * SuggestAppInfo. Row clicks go back to the listener with the item and its adapter position.
 */
package com.hello.sandbox.ui.home

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import cbfg.rvadapter.RVHolder
import cbfg.rvadapter.RVHolderFactory
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.hello.miheapp.R
import com.hello.sandbox.common.util.ViewUtil
import com.hello.sandbox.suggest.OnSuggestItemClickListener
import com.hello.sandbox.suggest.SuggestAppChecker
import com.hello.sandbox.util.GlideImageLoader
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.databinding.HomeSuggestItemBinding

class SuggestAdapter(
    private val onSuggestItemClickListener: OnSuggestItemClickListener,
    private val suggestAppChecker: SuggestAppChecker
) : RVHolderFactory() {

    override fun createViewHolder(parent: ViewGroup?, viewType: Int, item: Any): RVHolder<out Any> {
        return AppHolder(
            inflate(R.layout.home_suggest_item, parent),
            onSuggestItemClickListener,
            suggestAppChecker
        )
    }

    class AppHolder(
        itemView: View,
        private val onSuggestItemClickListener: OnSuggestItemClickListener,
        private val suggestAppChecker: SuggestAppChecker
    ) :
        RVHolder<SuggestAppInfo>(itemView) {

        val binding = HomeSuggestItemBinding.bind(itemView)

        override fun setContent(item: SuggestAppInfo, isSelected: Boolean, payload: Any?) {
            // A drawable already set on the item is used first; otherwise Glide loads the icon
            // URL, shows the placeholder meanwhile and rounds the corners by 40px.
            if (item.drawableRes != null) {
                binding.icon.setImageDrawable(item.drawableRes)
            } else {
                GlideImageLoader.getInstance().loadImage(
                    App.mContext,
                    item.icon,
                    R.drawable.app_icon_placeholder,
                    binding.icon,
                    RequestOptions.bitmapTransform(RoundedCorners(40))
                )
            }

            binding.name.text = item.name
            // The label is made invisible, not gone, so it keeps its space. The text is also
            // cleared so a recycled row shows no stale label.
            if (!TextUtils.isEmpty(item.corner)) {
                binding.corner.visibility = View.VISIBLE
                binding.corner.text = item.corner
            } else {
                binding.corner.text = ""
                binding.corner.visibility = View.INVISIBLE
            }
            binding.handle.also {
                // The systemInstall flag selects the action: item_add in color_3EC0AA, otherwise
                // item_install in white_70_opacity.
                if (item.systemInstall) {
                    it.text = itemView.resources.getString(R.string.item_add)
                    it.setTextColor(itemView.resources.getColor(R.color.color_3EC0AA))
                } else {
                    it.text = itemView.resources.getString(R.string.item_install)
                    it.setTextColor(itemView.resources.getColor(R.color.white_70_opacity))
                }
            }
            // The listener is set again on every bind so the click reports this row's item.
            // bindingAdapterPosition is read when the click happens, not when the row is bound.
            ViewUtil.singleClickListener(itemView) {
                onSuggestItemClickListener.onSuggestItemClick(
                    itemView,
                    item,
                    bindingAdapterPosition
                )
            }
        }
    }
}
