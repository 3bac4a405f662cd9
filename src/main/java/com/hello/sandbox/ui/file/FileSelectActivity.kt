package com.hello.sandbox.ui.file

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hello.miheapp.R
import com.hello.sandbox.common.util.ToastUtil
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.base.adapter.BaseItemCheckedChangeListener
import com.hello.sandbox.ui.base.adapter.BaseItemClickListener
import com.hello.sandbox.ui.file.view.FileSelectViewModel
import com.hello.sandbox.util.UIUtils
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.view.GridSpacesDecoration
import com.hello.sandbox.view.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import top.drararen.blackboxa.databinding.ActivityFileSelectBinding

/**
 * The picker: the device's files of one type that are not in the vault yet. The chosen files go
 * back through FileSelector.setResult with RESULT_OK, once there is room for them.
 */
class FileSelectActivity : BaseAct() {

    private val viewModel by lazy {
        createViewModel(FileSelectViewModel::class.java)
    }

    private val viewBinding by lazy {
        ActivityFileSelectBinding.inflate(layoutInflater)
    }

    private val fileType by lazy {
        intent.getStringExtra("type_arg_file_types") ?: "type_all_file"
    }

    private val adapter by lazy {
        object : FileListAdapter(intent.getBooleanExtra("type_arg_multiple_choice", true), fileType = fileType) {
            override val feedAd: TTFeedAd?
                get() = viewModel.getFeedAd(this@FileSelectActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.titleBar.llLeftBack.singleClickListener { finish() }
        viewBinding.titleBar.tvTitle.text = getString(R.string.file_manager_import_file)
        viewBinding.titleBar.tvRightTxt.singleClickListener {
            val select = !adapter.isSelectAll()
            if (select) adapter.selectAll() else adapter.selectNone()
            adapter.getData().forEach { it.isSelect = select }
            adapter.notifyDataSetChanged()
            updateSelectViews()
        }
        viewBinding.emptyView.btnImportFile.visibility = View.GONE
        viewBinding.tvMenu1.text = getString(R.string.file_manager_import_file)
        viewBinding.tvMenu2.visibility = View.GONE
        viewBinding.tvMenu1.singleClickListener {
            viewModel.checkSdcard(adapter.getSelectedItemList().toMutableList())
        }

        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.addItemDecoration(PinnedHeaderItemDecoration.Builder(1).create())
        if (fileType == "type_photo" || fileType == "type_video") {
            viewBinding.recyclerView.addItemDecoration(GridSpacesDecoration())
        }
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == 2) 1 else 3
            }
        }

        adapter.checkedChangeListener = object : BaseItemCheckedChangeListener<FileListAdapterData>() {
            override fun onCheckedChanged(data: FileListAdapterData, position: Int, checked: Boolean) {
                data.isSelect = checked
                if (checked) adapter.increaseSelectCount() else adapter.decreaseSelectCount()
                updateSelectViews()
            }
        }
        adapter.selectOneClick = BaseItemClickListener { _, data, _ ->
            viewModel.checkSdcard(mutableListOf(data.privacyFileData))
        }

        viewModel.fileListObserver.observe(this) { (files, count) ->
            viewBinding.emptyView.root.visibility = if (count == 0) View.VISIBLE else View.GONE
            adapter.clear()
            adapter.maxSelectCount = count
            adapter.selectNone()
            adapter.addAll(files)
            adapter.notifyDataSetChanged()
            updateSelectViews()
        }
        viewModel.checkSdcardObserver.observe(this) { (isStorageEnough, files) ->
            if (isStorageEnough) {
                FileSelector.setResult(files)
                setResult(RESULT_OK)
                finish()
            } else {
                ToastUtil.alert(R.string.file_manager_storage_not_enough)
            }
        }
        viewModel.tTFeedAdLoadDoneObserver.observe(this) { adapter.notifyDataSetChanged() }
        viewModel.tTFeedAdDislikeObserver.observe(this) { adapter.removeAdItem(it) }

        viewModel.loadFiles(this, fileType, FileSelector.filterFiles)
    }

    /** A tick set in a file's preview changes only its isSelect: the count and views follow here. */
    override fun onResume() {
        super.onResume()
        adapter.selectCountNow = adapter.getSelectedItemList().size
        adapter.notifyDataSetChanged()
        updateSelectViews()
    }

    /**
     * Title-bar label and count, and the import bar shown while anything is selected.
     */
    private fun updateSelectViews() {
        viewBinding.titleBar.tvRightTxt.visibility = if (adapter.maxSelectCount == 0) View.GONE else View.VISIBLE
        viewBinding.titleBar.tvRightTxt.text = getString(
            if (adapter.isSelectAll()) R.string.file_manager_cancel_select_all else R.string.file_manager_select_all
        )
        viewBinding.titleBar.tvSelectCount.visibility = if (adapter.hasSelectOne()) View.VISIBLE else View.GONE
        viewBinding.titleBar.tvSelectCount.text = getString(R.string.file_manager_select_count, adapter.selectCountNow)
        val params = viewBinding.bottomMenu.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = if (adapter.hasSelectOne()) 0 else -UIUtils.dp2px(this, 57f)
        viewBinding.bottomMenu.layoutParams = params
    }

    companion object {
        /** Observer targets of the shared LiveData dispatchers: hand the value to the callback. */
        @JvmStatic
        fun dispatchAdDislike(callback: (Any?) -> Unit, value: Any?) = callback(value)

        @JvmStatic
        fun dispatchCheckSdcardResult(callback: (Any?) -> Unit, value: Any?) = callback(value)
    }
}
