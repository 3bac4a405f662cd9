/*
 * Base adapter for the file selection list, which mixes file rows, pinned headers and feed ad rows
 * held as FileListAdapterData. getItemViewType picks one of four layouts from each item's dataType
 * and the adapter's fileType, and onCreateViewHolder builds the matching holder. Selection is
 * tracked in two places: each file item's isSelect flag, read by getSelectedItemList, and a
 * separate counter, selectCountNow, kept within 0..maxSelectCount, which drives the select-all and
 * single-selection checks. Ads belong to their items and are destroyed in clear.
 */
package com.hello.sandbox.ui.file

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hello.sandbox.ui.base.adapter.BaseAdapter
import com.hello.sandbox.ui.base.adapter.BaseHolder
import com.hello.sandbox.ui.base.adapter.BaseItemCheckedChangeListener
import com.hello.sandbox.ui.base.adapter.BaseItemClickListener
import com.hello.sandbox.ui.file.db.PrivacyFileInfo

import top.drararen.blackboxa.databinding.ActivityFileSelectAdItemBinding
import top.drararen.blackboxa.databinding.ActivityFileSelectImageItemBinding
import top.drararen.blackboxa.databinding.ActivityFileSelectItemBinding
import top.drararen.blackboxa.databinding.ActivityFileSelectPinnedItemBinding

abstract class FileListAdapter(
    var multipleChoice: Boolean,
    var showCheckBox: Boolean = true,
    val fileType: String = "type_all_file"
) : BaseAdapter<FileListAdapterData>() {
    var checkedChangeListener: BaseItemCheckedChangeListener<FileListAdapterData>? = null
    var selectOneClick: BaseItemClickListener<FileListAdapterData>? = null
    /**
     * Ad rows without their own ad take this one when bound; if it is null, such rows stay hidden.
     */
    abstract val feedAd: TTFeedAd?

    var maxSelectCount = 0
    var selectCountNow = 0

    /**
     * Marks the first ad row holding this ad as hidden instead of removing it, then rebinds all
     * rows so the ad holder hides its card.
     */
    fun removeAdItem(adview: TTFeedAd) {
        for (item in getData()) {
            if (item.dataType == "type_ad") {
                if (item.adView == adview) {
                    item.isHideAdView = true
                    notifyDataSetChanged()
                    break
                }
            }
        }
    }

    /**
     * Ads are destroyed and unlinked before the list is emptied, because afterwards the items
     * holding them can no longer be reached.
     */
    override fun clear() {
        for (item in getData()) {
            if (item.dataType == "type_ad") {
                item.adView?.destroy()
                item.adView = null
            }
        }
        super.clear()
    }


    /**
     * Changes only the counter, not any item's isSelect flag.
     */
    fun selectAll() {
        selectCountNow = maxSelectCount
    }

    fun selectNone() {
        selectCountNow = 0
    }

    /**
     * The count is capped at maxSelectCount: with a max of 3 and a count of 3, the increment gives
     * 4, which is reset to 3.
     */
    fun increaseSelectCount() {
        selectCountNow++
        if (selectCountNow > maxSelectCount) {
            selectCountNow = maxSelectCount
        }
    }


    /**
     * Returns true with nothing selected when maxSelectCount is 0, since 0 equals 0.
     */
    fun isSelectAll(): Boolean {
        return maxSelectCount == selectCountNow
    }


    fun isSelectOnlyOne(): Boolean {
        return selectCountNow == 1
    }


    fun hasSelectOne(): Boolean {
        return selectCountNow > 0
    }


    fun decreaseSelectCount() {
        selectCountNow--
        if (selectCountNow < 0) {
            selectCountNow = 0
        }
    }


    fun getSelectedItems(): List<PrivacyFileInfo> {
        return getSelectedItemList()
    }


    /**
     * Only file items count, so selected pinned or ad items never appear, and the result is a new
     * list in list order.
     */
    fun getSelectedItemList(): List<PrivacyFileInfo> {
        return getData().filter {
            it.dataType == "type_privacy_file" && it.isSelect
        }.map {
            it.privacyFileData
        }
    }

    override fun getItemViewType(position: Int): Int {
        val datas = getData()[position]
        if (datas.dataType == "type_pinned") {
            return 1
        }
        if (datas.dataType == "type_privacy_file") {
            // Photo and video lists use the image layout for file rows; other file types fall
            // through to the plain row, type 0.
            if (fileType == "type_photo" ||
                fileType == "type_video"
            ) {
                return 2
            }
        }
        if (datas.dataType == "type_ad") {
            return 3
        }
        return 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseHolder<FileListAdapterData, ViewBinding, FileListAdapter> {
        // Type 1 and any unknown type land in the else branch and get a pinned holder.
        return when (viewType) {
            0 -> {
                FileListHolder(
                    ActivityFileSelectItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ), this
                )
            }

            3 -> {
                FileListAdHolder(
                    ActivityFileSelectAdItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ), this
                )
            }

            2 -> {
                FileListImageHolder(
                    ActivityFileSelectImageItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ), this
                )
            }

            else -> {
                FileListPinnedHolder(
                    ActivityFileSelectPinnedItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    ), this
                )
            }
        } as BaseHolder<FileListAdapterData, ViewBinding, FileListAdapter>

    }
}
