/*
 * Builds the cells of the home app grid. A single holder type is inflated for every item and
 * filled from an AppInfo with a name, an icon and an optional corner label chosen by the item's
 * state.
 */
package com.hello.sandbox.ui.home

import android.view.View
import android.view.ViewGroup
import cbfg.rvadapter.RVHolder
import com.hello.miheapp.R
import com.hello.sandbox.util.ChannelHelper
import com.hello.sandbox.util.GlideImageLoader
import adapter.ListHolderFactory
import app.model.AppInfo
import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.databinding.HomeItemAppBinding

class AppsAdapter : ListHolderFactory() {


    override fun createViewHolder(
        group: ViewGroup,
        i: Int,
        item: Any
    ): RVHolder<out Any> {
        // Neither the view type nor the item is consulted, so every cell uses the same layout.
        return AppsVH(inflate(R.layout.home_item_app, group))
    }

    class AppsVH(itemView: View) : RVHolder<AppInfo>(itemView) {

        val binding = HomeItemAppBinding.bind(itemView)

        override fun setContent(item: AppInfo, isSelected: Boolean, data: Any?) {
            binding.nameView.text = item.name
            // Hidden entries load a bundled SVGA asset in place of the app icon and hide the
            // label.
            if (item.isHidden) {
                binding.labelView.visibility = View.INVISIBLE
                GlideImageLoader.getInstance().loadSVGAFromAssets(App.mContext,"file:///android_asset/home_bottom_pro_add.svga",binding.iconView)
            } else {
                binding.iconView.setImageDrawable(item.icon)
                // The label is made visible first so that a recycled holder which hid it earlier
                // is reset. The branches below may hide it again.
                binding.labelView.visibility = View.VISIBLE
                when(item.state){
                    // State 0 shows no label.
                    0->{
                        binding.labelView.visibility = View.INVISIBLE
                    }
                    // State 1 gets the 隐身 label on the black background.
                    1->{
                        binding.labelView.text = "隐身"
                        binding.labelView.background =
                            App.mContext.getDrawable(R.drawable.shape_home_icon_label_black)
                    }
                    else->{
                        // For any state other than 0 or 1, the label is hidden when either
                        // ChannelHelper check is true. Otherwise it shows 双开.
                        if (ChannelHelper.isOppo()||ChannelHelper.isVivo()){
                            binding.labelView.visibility = View.INVISIBLE
                        }else{
                            binding.labelView.text = "双开"
                            binding.labelView.background =
                                App.mContext.getDrawable(R.drawable.shape_home_icon_label)
                        }
                    }
                }
            }
        }
    }
}
