/*
 * Binds one cell of the image grid. It loads a 192×192 thumbnail, opens the full-screen preview on
 * tap, and shows a check box with a selection cover only in check-box mode. A selection tap
 * computes the new state from data.isSelect, reports it to the adapter's listener and redraws only
 * this cell. Writing the state back into the data is the listener's job.
 */
package com.hello.sandbox.ui.file

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.listener.SourceImageViewIdGet
import com.hello.miheapp.R
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.ui.base.adapter.BaseHolder
import top.drararen.blackboxa.databinding.ActivityFileSelectImageItemBinding

class FileListImageHolder(
    itemViewBinding: ActivityFileSelectImageItemBinding,
    adapter: FileListAdapter
) : BaseHolder<FileListAdapterData, ActivityFileSelectImageItemBinding, FileListAdapter>(
    itemViewBinding, adapter
) {

    override fun bindView(data: FileListAdapterData, position: Int) {
        Glide
            .with(binding.itemZfileImage)
            .load(data.imageUrl)
            .placeholder(R.drawable.default_loading_image)
            .override(192, 192)
            .into(binding.itemZfileImage)

        itemView.singleClickListener {
            open()
        }
        // In check-box mode, both the check box and the cover reflect data.isSelect on every bind.
        if (adapter.showCheckBox) {
            binding.itemZfileImageCheckBox.visibility = View.VISIBLE
            binding.itemZfileImageCheckBox.isSelected = data.isSelect
            updateSelectView(data.isSelect)
            if (adapter.checkedChangeListener != null) {
                binding.itemZfileImageCheckBox.setOnClickListener {
                    // The new value is derived from data.isSelect, not from the view. If the
                    // listener did not store it back into data, a second tap would report the same
                    // value again.
                    val changeSelect = !data.isSelect
                    adapter.checkedChangeListener!!.onCheckedChanged(data, position, changeSelect)
                    // The cell is redrawn after the listener has run, with the value that was
                    // reported.
                    updateSelectView(changeSelect)
                }
            }
        } else {
            // Without checkboxes the selection overlay is always hidden, even if data.isSelect
            // is true.
            updateSelectView(false)
            binding.itemZfileImageCheckBox.visibility = View.GONE
        }
    }

    /**
     * Keeps the selected state of the check box and the visibility of the overlay in step.
     */
    private fun updateSelectView(isSelect: Boolean) {
        binding.itemZfileImageCheckBox.isSelected = isSelect
        if (isSelect) {
            binding.itemZfileImageSelectCover.visibility = View.VISIBLE
        } else {
            binding.itemZfileImageSelectCover.visibility = View.GONE
        }
    }

    /**
     * Opens the same preview as the list rows do. The source image view of every grid item is
     * item_zfile_image, and the whole adapter data is the page list.
     */
    private fun open() {
        val fragmentArgs = Bundle()
        fragmentArgs.putBoolean("file_preview_upper_fragment_mode", adapter.showCheckBox)
        val openImage = OpenImage.with(itemView.context)
        openImage.setClickRecyclerView(itemView.parent as RecyclerView,
        // Each grid item shows its preview in the same image view
            SourceImageViewIdGet { _: OpenImageUrl, _: Int -> R.id.item_zfile_image })
        openImage.setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
        openImage.setImageUrlList(adapter.getData())
        // Read when the tap happens, so it matches the item's current index in adapter.getData().
        val itemPosition = this@FileListImageHolder.absoluteAdapterPosition
        openImage.setClickPosition(itemPosition, itemPosition)
        openImage.setVideoFragmentCreate(FilePreviewVideoFragmentCreateImpl())
        openImage.setUpperLayerFragmentCreate(FilePreviewUpperFragmentCreateImpl(), fragmentArgs)
        openImage.setOpenImageStyle(R.style.preview_image)
        openImage.show()
    }

    companion object {
        /** Click target for the shared click dispatcher: opens the image, as a tap on the item does. */
        @JvmStatic
        fun onImageClick(holder: FileListImageHolder, view: View) {
            holder.open()
        }
    }
}
