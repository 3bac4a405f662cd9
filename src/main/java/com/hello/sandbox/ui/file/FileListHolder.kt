/*
 * Binds one row of the file list and decides what happens when that row is tapped. The row shows
 * the file's name, date and size, plus an icon chosen from the file type or, for other types, from
 * the suffix. The check box and select button are shown according to the adapter's mode. A tap on
 * a photo opens a preview that swipes through the whole adapter list, starting at this row. A tap
 * on any other file asks the system to view it through a FileProvider content URI, and a toast
 * appears if that fails.
 */
package com.hello.sandbox.ui.file

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.flyjingfish.openimagelib.OpenImage
import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.listener.SourceImageViewIdGet
import com.hello.miheapp.R
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.ui.base.adapter.BaseHolder
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import com.hello.sandbox.util.GlideImageLoader
import java.io.File
import top.drararen.blackboxa.databinding.ActivityFileSelectItemBinding

class FileListHolder(
    itemViewBinding: ActivityFileSelectItemBinding,
    adapter: FileListAdapter
) : BaseHolder<FileListAdapterData, ActivityFileSelectItemBinding, FileListAdapter>(
    itemViewBinding, adapter
) {

    override fun bindView(data: FileListAdapterData, position: Int) {
        val fileInfo = data.privacyFileData
        binding.itemZfileListFileNameTxt.text = fileInfo.fileName
        binding.itemZfileListFileDateTxt.text = fileInfo.dateModified()
        binding.itemZfileListFileSizeTxt.text = fileInfo.fileSize()
        // The file type is checked first. The suffix decides only when the type is none of the
        // four listed. For example, a file of another type with suffix "xlsx" gets the Excel icon.
        // The match is case-sensitive, so "PDF" falls through to the generic icon.
        when (fileInfo.fileType) {
            "type_video" -> {
                setVideoType(fileInfo)
            }

            "type_audio" -> {
                setAudioType(fileInfo)
            }

            "type_photo" -> {
                setImageType(fileInfo)
            }

            "type_app" -> {
                setApKType(fileInfo)
            }

            else -> when (fileInfo.fileSuffix) {
                //PPT
                "ppt", "pptx" -> {
                    setPptType(fileInfo)
                }
                //WORD
                "doc", "docx" -> {
                    setWordType(fileInfo)
                }
                //EXCEL
                "xls", "xlsx" -> {
                    setXlsType(fileInfo)
                }
                //TXT
                "txt", "xml", "json" -> {
                    setTxtType(fileInfo)
                }
                //PDF
                "pdf" -> {
                    setPdfType(fileInfo)
                }
                //ZIP
                "zip" -> {
                    setZipType(fileInfo)
                }
                else -> setOtherType(fileInfo)
            }
        }
        // The initial state comes from data.isSelect. A tap flips the view first and then reports
        // the flipped value, so the listener receives the state that is now on screen.
        binding.itemZfileListFileCheckBox.isSelected = data.isSelect
        // This click handler is installed only when the adapter has a checked-change listener.
        if (adapter.checkedChangeListener != null) {
            binding.itemZfileListFileCheckBoxLayout.setOnClickListener {
                binding.itemZfileListFileCheckBox.isSelected = !binding.itemZfileListFileCheckBox.isSelected
                adapter.checkedChangeListener!!.onCheckedChanged(data, position, binding.itemZfileListFileCheckBox.isSelected)
            }
        }
        // The select button reports this holder, its data and the bound position to the adapter's
        // single-select callback.
        adapter.selectOneClick?.let {
            binding.itemZfileListFileSelect.singleClickListener {
                adapter.selectOneClick!!.onClick(this@FileListHolder, data, position)
            }
        }

        // Single-choice mode always shows both the select button and the check box. Multiple-choice
        // hides the button and shows the check box only when showCheckBox is set.
        if (!adapter.multipleChoice) {
            binding.itemZfileListFileSelect.visibility = View.VISIBLE
            binding.itemZfileListFileCheckBoxLayout.visibility = View.VISIBLE
        } else {
            if (adapter.showCheckBox) {
                binding.itemZfileListFileCheckBoxLayout.visibility = View.VISIBLE
            } else {
                binding.itemZfileListFileCheckBoxLayout.visibility = View.GONE
            }
            binding.itemZfileListFileSelect.visibility = View.GONE
        }

        // Only rows whose fileType is "type_photo" open the in-app preview. Every other type,
        // including video, goes through the system viewer in open().
        itemView.singleClickListener {
            if (fileInfo.fileType == "type_photo") {
                val fragmentArgs = Bundle()
                // Tells the upper-layer preview fragment whether the list is in check-box mode.
                fragmentArgs.putBoolean("file_preview_upper_fragment_mode", adapter.showCheckBox)
                val openImage = OpenImage.with(itemView.context)
                // This cast relies on the item view's direct parent being the RecyclerView. That
                // holds while the row is attached, which is when it can be tapped.
                openImage.setClickRecyclerView(itemView.parent as RecyclerView,
                // Each list item shows its preview in the same image view
                    SourceImageViewIdGet { _: OpenImageUrl, _: Int -> R.id.item_zfile_list_file_pic })
                openImage.setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                // The preview pages through the adapter's full data list, not just this item. The
                // click position must therefore be an index into that same list.
                openImage.setImageUrlList(adapter.getData())
                // The position is read when the tap happens, not taken from the bound position.
                // The preview then starts on the row's current index even if the list shifted
                // after binding.
                val itemPosition = this@FileListHolder.absoluteAdapterPosition
                openImage.setClickPosition(itemPosition, itemPosition)
                openImage.setVideoFragmentCreate(FilePreviewVideoFragmentCreateImpl())
                openImage.setUpperLayerFragmentCreate(FilePreviewUpperFragmentCreateImpl(), fragmentArgs)
                openImage.setOpenImageStyle(R.style.preview_image)
                openImage.show()
            } else {
                open(fileInfo.filePath, fileInfo.fileSuffix, itemView.context)
            }

        }

    }

    /**
     * Builds an ACTION_VIEW intent. The MIME type comes from the suffix and is null for suffixes
     * the platform does not know. The URI authority is "files." plus the package name. It must
     * match a declared FileProvider, or getUriForFile throws and the catch below handles it.
     */
    private fun open(filePath: String, fileSuffix: String, context: Context) {
        try {
            val fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Without the read grant, the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uri = FileProvider.getUriForFile(context, "files.${context.packageName}", File(filePath))
            intent.setDataAndType(uri, fileMimeType)
            context.startActivity(intent)
        } catch (t: Throwable) {
            t.printStackTrace()
            ToastUtil.alert(R.string.file_manager_no_app_open_file)
        }
    }

    /**
     * APK rows get their icon through the GlideImageLoader helper, which takes the view and the
     * file path.
     */
    private fun setApKType(fileInfo: PrivacyFileInfo) {
        GlideImageLoader.getInstance().loadImageFromApkWithSize(
            binding.itemZfileListFilePic,
            fileInfo.filePath
        )
    }

    /**
     * Video, audio and photo rows load the file path with Glide into the same image view, showing
     * the generic file icon until loading finishes.
     */
    private fun setVideoType(fileInfo: PrivacyFileInfo) {
        Glide.with(binding.itemZfileListFilePic)
            .load(fileInfo.filePath)
            .placeholder(R.drawable.ic_zfile_other)
            .into(binding.itemZfileListFilePic)
    }

    private fun setAudioType(fileInfo: PrivacyFileInfo) {
        Glide.with(binding.itemZfileListFilePic)
            .load(fileInfo.filePath)
            .placeholder(R.drawable.ic_zfile_other)
            .into(binding.itemZfileListFilePic)
    }

    private fun setImageType(fileInfo: PrivacyFileInfo) {
        Glide.with(binding.itemZfileListFilePic)
            .load(fileInfo.filePath)
            .placeholder(R.drawable.ic_zfile_other)
            .into(binding.itemZfileListFilePic)
    }

    /**
     * Document, archive and text rows use fixed drawables chosen by suffix, with no loading.
     */
    private fun setWordType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_word)
    }

    private fun setPdfType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_pdf)
    }

    private fun setZipType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_zip)
    }

    private fun setTxtType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_txt)
    }

    private fun setXlsType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_excel)
    }

    private fun setPptType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_ppt)
    }

    private fun setOtherType(fileInfo: PrivacyFileInfo) {
        binding.itemZfileListFilePic.setImageResource(R.drawable.ic_zfile_other)
    }

}
