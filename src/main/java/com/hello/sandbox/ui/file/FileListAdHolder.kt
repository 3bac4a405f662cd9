/*
 * Binds an ad row by first making sure the item has a feed ad. It then moves that ad's view into
 * the row's container and shows the card, or empties and hides the card when there is no ad or the
 * ad was hidden.
 */
package com.hello.sandbox.ui.file

import android.view.View
import com.hello.sandbox.ui.base.adapter.BaseHolder
import com.hello.sandbox.util.UIUtils

import top.drararen.blackboxa.databinding.ActivityFileSelectAdItemBinding

class FileListAdHolder(
    itemViewBinding: ActivityFileSelectAdItemBinding,
    adapter: FileListAdapter
) : BaseHolder<FileListAdapterData, ActivityFileSelectAdItemBinding, FileListAdapter>(
    itemViewBinding,
    adapter
) {

    override fun bindView(positionData: FileListAdapterData, position: Int) {
        var ttFeedAd = positionData.adView
        // An item without its own ad takes the adapter's shared feedAd and keeps it, because the
        // adView setter writes the ad into the item's data.
        if (ttFeedAd == null) {
            positionData.adView = adapter.feedAd
            ttFeedAd = positionData.adView
        }

        if (ttFeedAd != null && !positionData.isHideAdView) {
            val childCount = binding.flAdContainer.childCount
            val adView = ttFeedAd.adView
            // Only attach the ad view when it is not already shown in this container
            if (adView != null && adView.parent != binding.flAdContainer) {
                if (childCount != 0) {
                    if (binding.flAdContainer.getChildAt(0) != adView) {
                        binding.flAdContainer.removeAllViews()
                        // A view can have only one parent, so it is detached from any earlier row
                        // first, and addView runs only if that detach left it without a parent.
                        UIUtils.removeFromParent(adView)
                        if (adView.parent == null) {
                            binding.flAdContainer.addView(adView)
                        }
                    }
                } else {
                    UIUtils.removeFromParent(adView)
                    if (adView.parent == null) {
                        binding.flAdContainer.addView(adView)
                    }
                }

            }
            binding.flAdContainerCard.visibility = View.VISIBLE
        } else {
            binding.flAdContainer.removeAllViews()
            binding.flAdContainerCard.visibility = View.GONE
        }
    }
}
