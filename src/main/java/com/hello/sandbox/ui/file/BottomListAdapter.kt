package com.hello.sandbox.ui.file

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.flyjingfish.openimagelib.OpenImageDetail
import com.flyjingfish.openimagelib.enums.MediaType
import com.hello.miheapp.R
import com.hello.sandbox.ui.base.adapter.BaseAdapter
import com.hello.sandbox.ui.base.adapter.BaseHolder
import top.drararen.blackboxa.databinding.FilePreviewBottomListItemBinding

/**
 * The preview's thumbnail strip: one cell of itemWidth per item shown in the viewer, its image
 * imageHeight high, marked when the item is selected. firstPosition is the item to scroll to once
 * the first cells attach (-1: none).
 */
open class BottomListAdapter : BaseAdapter<OpenImageDetail>() {
    @JvmField
    var firstPosition = -1
    @JvmField
    var imageHeight = 0
    @JvmField
    var itemWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomListHolder {
        return BottomListHolder(
            FilePreviewBottomListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), this
        )
    }
}

class BottomListHolder(binding: FilePreviewBottomListItemBinding, adapter: BottomListAdapter) :
    BaseHolder<OpenImageDetail, FilePreviewBottomListItemBinding, BottomListAdapter>(binding, adapter) {

    override fun bindView(data: OpenImageDetail, position: Int) {
        itemView.layoutParams.width = adapter.itemWidth
        binding.bottomListImage.layoutParams.height = adapter.imageHeight
        val url = data.openImageUrl
        Glide.with(binding.bottomListImage)
            .load(if (url.type == MediaType.VIDEO) url.coverImageUrl else url.imageUrl)
            .placeholder(R.drawable.default_loading_image)
            .into(binding.bottomListImage)
        binding.bottomListSelect.visibility =
            if ((url as? FileListAdapterData)?.isSelect == true) View.VISIBLE else View.GONE
    }
}
