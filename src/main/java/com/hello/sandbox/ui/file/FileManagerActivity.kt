/*
 * Shows the privately kept files of one type and lets the user import, export and delete them. The
 * view model loads the list into a three-column grid. A long press switches to edit mode, which
 * brings check boxes, a select-all toggle and a sliding bottom menu. Import launches the picker
 * with the current files as filter and reads the picked files back from FileSelector when the
 * result is RESULT_OK. Each long operation drives one shared progress dialog through LiveData
 * progress and done observers, which refill or reload the adapter and post PrivacyFileChangeEvent.
 * Selection counts live in the adapter and change through item listeners and through
 * PrivacyFileInfoChangeEvent from EventBus.
 */
package com.hello.sandbox.ui.file

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.eventbus.KBaseEvent
import com.hello.sandbox.eventbus.PrivacyFileChangeEvent
import com.hello.sandbox.eventbus.PrivacyFileInfoChangeEvent
import com.hello.sandbox.ui.base.BaseAct
import com.hello.sandbox.ui.base.adapter.BaseItemCheckedChangeListener
import com.hello.sandbox.ui.base.adapter.BaseItemLongClickListener
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import com.hello.sandbox.ui.file.view.FileManagerActivityViewModel
import com.hello.sandbox.util.SharedPrefUtils
import com.hello.sandbox.util.UIUtils
import com.hello.sandbox.utils.Slog
import com.hello.sandbox.view.BasePopup
import com.hello.sandbox.view.GridSpacesDecoration
import com.hello.sandbox.view.ToolKitProgressDialog
import com.hello.sandbox.view.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.hello.sandbox.view.showPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import top.drararen.blackboxa.databinding.ActivityFileSelectBinding

/**
 * These extra keys are shared by startFileManager and the activity that reads them.
 */
private const val ARG_VIEW_TITLE = "arg_view_title"
private const val ARG_VIEW_FILE_TYPE = "arg_view_file_type"


/**
 * Starts the screen for one file type, "type_all_file" when none is given, and records an
 * analytics event carrying that type.
 */
fun startFileManager(context: Context, title: String, fileType: String = "type_all_file") {
    val intent = Intent(context, FileManagerActivity::class.java).apply {
        putExtra(ARG_VIEW_FILE_TYPE, fileType)
        putExtra(ARG_VIEW_TITLE, title)
    }
    context.startActivity(intent)
    SensorsAnalyticsSdkHelper.instance.trackMC("e_select_file_hide", JSONObject().apply {
        put("file_type", fileType)
    })
}

class FileManagerActivity : BaseAct() {

    /**
     * Registered as a property so registration happens before the activity starts. The picked
     * files come from FileSelector, not the result intent. getResult empties that shared list, so
     * each result is handled once, and nothing happens when the list is empty.
     */
    private val selectFilesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val result = FileSelector.getResult()
                Slog.d(TAG, "${result.size}")
                if (result.isNotEmpty()) {
                    showExportDialog(result)
                }
            }
        }

    companion object {
        private const val TAG = "FileManagerActivity"

        /** Observer targets of the shared LiveData dispatchers: hand the value to the callback. */
        @JvmStatic
        fun observeDeleteFileDone(callback: (Any?) -> Unit, value: Any?) = callback(value)

        @JvmStatic
        fun observeTTFeedAdLoadDone(callback: (Any?) -> Unit, value: Any?) = callback(value)
    }


    internal val viewModel by lazy {
        createViewModel(FileManagerActivityViewModel::class.java)
    }

    private val viewBinding by lazy {
        ActivityFileSelectBinding.inflate(layoutInflater)
    }

    /**
     * Holds the latest progress dialog, whichever of import, export or delete opened it. All
     * progress and done observers update or dismiss this one reference.
     */
    private var exportDialog: ToolKitProgressDialog? = null

    private var valueAnimator: ValueAnimator? = null

    private var exportInSuccessDialog: BasePopup? = null

    private var exportOutSuccessDialog: BasePopup? = null

    private val fileType by lazy {
        intent.getStringExtra(ARG_VIEW_FILE_TYPE) ?: "type_all_file"
    }

    /**
     * The adapter starts with check boxes hidden. feedAd asks the view model every time it is
     * read, so no ad is cached here.
     */
    private val adapter by lazy {
        object : FileListAdapter(true, showCheckBox = false, fileType) {
            override val feedAd: TTFeedAd?
                get() = viewModel.getFeedAd(this@FileManagerActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        // In edit mode, the back arrow leaves edit mode instead of closing the screen.
        viewBinding.titleBar.llLeftBack.singleClickListener {
            if (!adapter.showCheckBox) {
                finish()
            } else {
                setActivityModeView()
            }
        }

        viewBinding.titleBar.tvRightTxt.text = getString(R.string.file_manager_import_file)
        // The right title button has two roles: it starts an import in view mode and toggles
        // select-all in edit mode.
        viewBinding.titleBar.tvRightTxt.singleClickListener {
            if (!adapter.showCheckBox) {
                selectForSdCard()
            } else {
                doSelectAllAction()
            }
        }
        viewBinding.titleBar.tvTitle.text = intent.getStringExtra(ARG_VIEW_TITLE)

        // Each imported file advances the dialog and posts a change event, so other screens update
        // per file.
        viewModel.exportInOneFileObserver.observe(this) {
            exportDialog?.setProgress(it)
            EventBus.getDefault().post(PrivacyFileChangeEvent())
        }

        // After import, the dialog closes and the list reloads from the view model rather than
        // being patched in place.
        viewModel.exportInFileDoneObserver.observe(this) {
            exportDialog?.dismiss()

            viewModel.loadFiles(fileType)

            // The flag is cleared before the popup is shown. The tip therefore appears after the
            // first import only, even if it is dismissed.
            if (needShowExportTip()) {
                saveNeedShowExportTipState()
                if (exportInSuccessDialog == null) {
                    exportInSuccessDialog = BasePopup(
                        this,
                        getString(R.string.prompt_popup_title),
                        getString(R.string.file_manager_export_in_success_tip),
                        confirmBtnString = getString(R.string.notice_popup_confirm),
                        cancelBtnString = getString(R.string.popup_cancel)
                    )
                }
                // The popup is built once and shown again only when it is not already showing.
                exportInSuccessDialog?.run {
                    if (!isShow) {
                        showPopup(this, this@FileManagerActivity)
                    }
                }
            }
        }

        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.addItemDecoration(PinnedHeaderItemDecoration.Builder(1).create());

        // Extra grid spacing is added only for photo and video screens.
        if (fileType == "type_photo" || fileType == "type_video") {
            val decoration = GridSpacesDecoration()
            viewBinding.recyclerView.addItemDecoration(decoration)
        }

        // Items of view type 2 take one column, all others span the whole row
        val gridLayoutManager = GridLayoutManager(this, 3).apply {
            // Example: a header followed by four type-2 items. The header fills row one, three
            // items fill row two, and the fourth starts row three.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) == 2) {
                        1
                    } else {
                        3
                    }
                }
            }
        }
        viewBinding.recyclerView.layoutManager = gridLayoutManager

        // The observed value is a pair of the list and the private file count. The count, not the
        // list size, becomes maxSelectCount.
        viewModel.fileListObserver.observe(this) {
            val (files, privateFileCount) = it
            viewBinding.emptyView.root.visibility = View.GONE
            viewBinding.titleBar.tvRightTxt.visibility = View.VISIBLE
            viewBinding.recyclerView.visibility = View.VISIBLE
            adapter.clear()
            adapter.maxSelectCount = privateFileCount
            adapter.addAll(files)
            adapter.notifyDataSetChanged()
        }

        // When the count is zero, the empty view is shown and no load is started.
        if (viewModel.getFileCount(fileType) == 0) {
            showEmptyView()
        } else {
            viewModel.loadFiles(fileType)
        }
        // A long press enters edit mode only from view mode and never on a pinned header.
        // Returning false leaves the event unhandled.
        adapter.itemLongClickListener = object :
            BaseItemLongClickListener<FileListAdapterData>() {
            override fun onLongClick(binding: ViewBinding, positionData: FileListAdapterData,
                                     position: Int): Boolean {
                if (!adapter.showCheckBox && positionData.dataType != "type_pinned") {
                    setActivityModeEdit()
                    return true
                }
                return false
            }
        }
        adapter.checkedChangeListener = object :
            BaseItemCheckedChangeListener<FileListAdapterData>() {
            // The new state is stored in the data first, which the image holder relies on. Then
            // the adapter's counter moves by one. The title and bottom menu update only in edit
            // mode.
            override fun onCheckedChanged(positionData: FileListAdapterData, position: Int,
                                          checked: Boolean) {
                positionData.isSelect = checked
                if (checked) {
                    adapter.increaseSelectCount()
                } else {
                    adapter.decreaseSelectCount()
                }
                if (adapter.showCheckBox) {
                    checkSelectAll()
                }
            }
        }

        viewBinding.tvMenu2.singleClickListener {
            // Title and message use the "this item" wording for one selected file and the count
            // wording otherwise.
            val title = if (adapter.isSelectOnlyOne()) {
                getString(R.string.file_manager_delete_item_title,
                    getString(R.string.file_manager_this_item))
            } else {
                getString(R.string.file_manager_delete_item_title,
                    getString(R.string.file_manager_delete_item_count, adapter.selectCountNow))
            }
            val content = if (adapter.isSelectOnlyOne()) {
                getString(R.string.file_manager_delete_item_content,
                    getString(R.string.file_manager_this_item))
            } else {
                getString(R.string.file_manager_delete_item_content,
                    getString(R.string.file_manager_delete_item_count, adapter.selectCountNow))
            }

            // Deletion starts only after confirmation, when the progress dialog opened by
            // showDeleteFilesDialog is shown.
            showPopup(BasePopup(this,
                title,
                content,
                confirmListener = {
                    showDeleteFilesDialog()

                    SensorsAnalyticsSdkHelper.getInstance().trackMC(
                        "e_confirm_delete_file_click", JSONObject().apply {
                            put("file_type", fileType)
                        }
                    )
                },
                confirmBtnString = getString(R.string.popup_confirm),
                cancelBtnString = getString(R.string.popup_cancel)), this)

            SensorsAnalyticsSdkHelper.getInstance().trackMC(
                "e_delete_file_click", JSONObject().apply {
                    put("file_type", fileType)
                }
            )
        }

        // The pair holds the remaining list and its count. A count of zero shows the empty view
        // instead of refilling. Either way, the dialog closes, edit mode ends and other screens
        // are notified.
        viewModel.deleteFileDoneObserver.observe(this) {
            adapter.clear()
            if (it.second == 0) {
                showEmptyView()
            } else {
                adapter.addAll(it.first)
                // maxSelectCount is set after addAll, and the selection is cleared because the
                // deleted items are gone.
                adapter.maxSelectCount = it.second
                adapter.selectNone()
                viewBinding.titleBar.tvRightTxt.visibility = View.VISIBLE
            }
            exportDialog?.dismiss()
            setActivityModeView()
            EventBus.getDefault().post(PrivacyFileChangeEvent())
        }
        viewModel.deleteOneFileObserver.observe(this) {
            exportDialog?.setProgress(it)
        }

        viewBinding.tvMenu1.text = "导出选择的文件"
        viewBinding.tvMenu1.singleClickListener {
            // Same one-versus-many wording rule as for deletion, using the export strings.
            val title =
                if (adapter.isSelectOnlyOne()) {
                    getString(R.string.file_manager_export_out_item_title,
                        getString(R.string.file_manager_this_item))
                } else {
                    getString(R.string.file_manager_export_out_item_title,
                        getString(R.string.file_manager_delete_item_count, adapter.selectCountNow))
                }
            val content =
                if (adapter.isSelectOnlyOne()) {
                    getString(R.string.file_manager_export_out_item_content,
                        getString(R.string.file_manager_this_item))
                } else {
                    getString(R.string.file_manager_export_out_item_content,
                        getString(R.string.file_manager_delete_item_count, adapter.selectCountNow))
                }
            showPopup(BasePopup(this,
                title,
                content,
                confirmListener = {
                    showExportFilesDialog()
                },
                confirmBtnString = getString(R.string.popup_confirm),
                cancelBtnString = getString(R.string.popup_cancel)), this)
        }
        viewModel.exportOutOneFileObserver.observe(this) {
            exportDialog?.setProgress(it)
        }
        // Unlike the import tip, this popup is shown after every export, though it is built only
        // once. Its text depends on whether the screen shows photos or videos.
        viewModel.exportOutFileDoneObserver.observe(this) {
            exportDialog?.dismiss()
            setActivityModeView()
            viewModel.loadFiles(fileType)
            EventBus.getDefault().post(PrivacyFileChangeEvent())

            if (exportOutSuccessDialog == null) {
                exportOutSuccessDialog = BasePopup(this,
                    getString(R.string.prompt_popup_title),
                    if (fileType == "type_photo" || fileType == "type_video") {
                        getString(R.string.file_manager_export_out_success_tip_photo)
                    } else {
                        getString(R.string.file_manager_export_out_success_tip)
                    },
                    confirmBtnString = getString(R.string.notice_popup_confirm),
                    cancelBtnString = getString(R.string.popup_cancel))
            }
            exportOutSuccessDialog?.run {
                if (!isShow) {
                    showPopup(this@run, this@FileManagerActivity)
                }
            }
        }

        // Redraws the list once an ad has loaded, so rows that read feedAd pick it up.
        viewModel.tTFeedAdLoadDoneObserver.observe(this) {
            adapter.notifyDataSetChanged()
        }

        // 显示隐藏文件类型界面
        SensorsAnalyticsSdkHelper.getInstance().trackMV("p_hide_file_type", JSONObject().apply {
            put("file_type", fileType)
        })
        // Registered at the end of onCreate and unregistered in onDestroy, matching the activity's
        // lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onBackPressed() {
        if (!adapter.showCheckBox) {
            super.onBackPressed()
        } else {
            setActivityModeView()
        }
    }

    override fun onDestroy() {
        exportDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. The event's item already holds its new isSelect, so the
     * counter moves in that direction and the whole list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: KBaseEvent) {
        when (event) {
            is PrivacyFileInfoChangeEvent -> {
                val privacyFileInfo = event.eventValue()
                if (privacyFileInfo.isSelect) {
                    adapter.increaseSelectCount()
                } else {
                    adapter.decreaseSelectCount()
                }
                if (adapter.showCheckBox) {
                    checkSelectAll()
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun selectForSdCard() {
        SensorsAnalyticsSdkHelper.getInstance().trackMC("e_import_file_click", JSONObject().apply {
            put("file_type", fileType)
        })

        // Read from the intent again, with the same default as fileType.
        val tempFileType = intent.getStringExtra(ARG_VIEW_FILE_TYPE) ?: "type_all_file"

        // Only rows of dataType "type_privacy_file" are passed as the filter list, so headers and
        // other rows are left out.
        val originList = adapter.getData().filter {
            it.dataType == "type_privacy_file"
        }.map {
            it.privacyFileData
        }

        selectFilesLauncher.launch(FileSelector.createFileSelectActivityIntent(this,
            true,
            tempFileType,
            ArrayList(originList)))
    }

    /**
     * When edit mode starts, the right button still reads "import file". doSelectAllAction
     * therefore takes its clear branch, so nothing starts selected, and checkSelectAll then
     * relabels the button "select all".
     */
    private fun setActivityModeEdit() {
        adapter.showCheckBox = true
        viewBinding.titleBar.tvTitle.text = "返回"
        doSelectAllAction()
    }

    /**
     * Restores the title and the import label, hides the check boxes and the count, and slides the
     * bottom menu out.
     */
    private fun setActivityModeView() {
        viewBinding.titleBar.tvRightTxt.text = getString(R.string.file_manager_import_file)
        viewBinding.titleBar.tvTitle.text = intent.getStringExtra(ARG_VIEW_TITLE)
        adapter.showCheckBox = false
        adapter.notifyDataSetChanged()
        viewBinding.titleBar.tvSelectCount.visibility = View.GONE

        val params = viewBinding.bottomMenu.layoutParams as RelativeLayout.LayoutParams
        // from is the hidden margin of −57 dp and to is the current margin. The call animates from
        // current to hidden and is skipped when the menu is already hidden.
        val from = -UIUtils.dp2px(this, 57f)
        val to = params.bottomMargin
        if (to != from) {
            startBottomMenuAnimation(to, from)
        }
    }

    /**
     * The toggle reads the button's label rather than a flag. The label "select all" selects
     * everything, and any other label, including "import file", clears the selection. Every data
     * item's isSelect is then set to match, pinned rows included.
     */
    private fun doSelectAllAction() {
        val shouldSelect: Boolean
        if (viewBinding.titleBar.tvRightTxt.text == getString(R.string.file_manager_select_all)) {
            adapter.selectAll()
            shouldSelect = true
        } else {
            adapter.selectNone()
            shouldSelect = false
        }
        adapter.getData().forEach { it.isSelect = shouldSelect }
        adapter.notifyDataSetChanged()
        checkSelectAll()
    }

    /**
     * The label follows adapter.isSelectAll. The bottom menu slides to margin 0 when at least one
     * item is selected and back to −57 dp otherwise. The count text is hidden at zero.
     */
    private fun checkSelectAll() {
        if (adapter.isSelectAll()) {
            viewBinding.titleBar.tvRightTxt.text = getString(R.string.file_manager_cancel_select_all)
        } else {
            viewBinding.titleBar.tvRightTxt.text = getString(R.string.file_manager_select_all)
        }
        val params = viewBinding.bottomMenu.layoutParams as RelativeLayout.LayoutParams
        if (adapter.hasSelectOne()) {
            val from = params.bottomMargin
            val to = 0
            if (from != to) {
                startBottomMenuAnimation(from,
                    to)
            }
        } else {
            val from = -UIUtils.dp2px(this, 57f)
            val to = params.bottomMargin
            if (to != from) {
                startBottomMenuAnimation(to,
                    from)
            }
        }
        if (adapter.selectCountNow == 0) {
            viewBinding.titleBar.tvSelectCount.visibility = View.GONE
        } else {
            viewBinding.titleBar.tvSelectCount.visibility = View.VISIBLE
            viewBinding.titleBar.tvSelectCount.text =
                getString(R.string.file_manager_select_count, adapter.selectCountNow)
        }
    }

    private fun showDeleteFilesDialog() {
        // The selection is captured before the dialog opens. The dialog's maximum equals that
        // count, so each progress step is one file.
        val selectedItemList = adapter.getSelectedItemList()
        val title = getString(R.string.file_manager_delete_file_tip)
        showProgressDialog(title, selectedItemList.size) { dialog ->
            viewModel.deleteFile(fileType, selectedItemList)
        }
    }

    private fun showExportFilesDialog() {
        val selectedItemList = adapter.getSelectedItemList()
        val title = getString(R.string.file_manager_export_out_tip)
        showProgressDialog(title, selectedItemList.size) { dialog ->
            viewModel.exportOutFile(selectedItemList)
        }
    }

    private fun showExportDialog(files: List<PrivacyFileInfo>) {
        val title = getString(R.string.file_manager_export_in_tip)
        showProgressDialog(title, files.size) { dialog ->
            viewModel.exportInFile(files)
        }
    }

    /**
     * The dialog is stored before it is shown so that observers can reach it. A newer dialog
     * replaces the reference to the previous one.
     */
    private fun showProgressDialog(message: String,
                                   max: Int,
                                   showListener: DialogInterface.OnShowListener) {
        val dialog = ToolKitProgressDialog(this, message, max, showListener)
        exportDialog = dialog
        showPopup(dialog, this)
    }

    /**
     * Wires the empty view's import button each time the view is shown. The right title button is
     * hidden while the list is empty.
     */
    private fun showEmptyView() {
        viewBinding.emptyView.btnImportFile.singleClickListener {
            selectForSdCard()
        }
        viewBinding.emptyView.root.visibility = View.VISIBLE
        viewBinding.titleBar.tvRightTxt.visibility = View.GONE
    }

    /**
     * Cancels any running animation so two animators do not write bottomMargin at once. Each frame
     * reassigns layoutParams so the menu is laid out again, over 200 ms.
     */
    private fun startBottomMenuAnimation(from: Int, to: Int) {
        valueAnimator?.cancel()

        val params = viewBinding.bottomMenu.layoutParams as RelativeLayout.LayoutParams

        valueAnimator = ValueAnimator.ofInt(from, to).apply {
            addUpdateListener {
                params.bottomMargin = it.animatedValue as Int
                viewBinding.bottomMenu.layoutParams = params
            }
            duration = 200L
            start()
        }
    }

    private fun needShowExportTip(): Boolean {
        // Defaults to true, so the tip shows until saveNeedShowExportTipState stores false.
        return SharedPrefUtils.getBooleanWithDefault(this, "needShowExportTip", true)
    }

    private fun saveNeedShowExportTipState() {
        SharedPrefUtils.saveData(this, "needShowExportTip", false)
    }
}
