/*
 * Shows how many private files exist in each category and opens the file manager for the category
 * the user taps. On view creation it asks the view model to load files, and each result from
 * loadFilesObserver refreshes the counts from PrivacyFileDbHelper and binds the click handlers. A
 * PrivacyFileChangeEvent received over EventBus while the view exists starts another load, so the
 * counts follow changes. A request to show the mode-change tip bar made before the fragment is
 * added is stored and applied when the view is created.
 */
package com.hello.sandbox.ui.file

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.hello.miheapp.R
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import com.hello.sandbox.util.singleClickListener
import com.hello.sandbox.eventbus.KBaseEvent
import com.hello.sandbox.eventbus.PrivacyFileChangeEvent
import com.hello.sandbox.ui.base.BaseFragment
import com.hello.sandbox.ui.file.db.PrivacyFileDbHelper
import com.hello.sandbox.ui.file.view.TookKitFragmentViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.drararen.blackboxa.databinding.FragmentToolKitBinding

class ToolKitFragment : BaseFragment() {
    /**
     * Inflated on first access and kept for the fragment's lifetime, so onCreateView hands back
     * the same root view each time it runs.
     */
    private val viewBinding: FragmentToolKitBinding by lazy {
        FragmentToolKitBinding.inflate(layoutInflater)
    }

    private val viewModel by lazy {
        createViewModel(TookKitFragmentViewModel::class.java)
    }

    /**
     * Set when showChangeModeTip is called before the fragment is added, and cleared in
     * onViewCreated once the tip bar has been shown.
     */
    private var needShowChangeModeTip = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return viewBinding.root
    }

    /**
     * Unregisters the subscription made in onViewCreated before the view is torn down.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, so the reload can touch the UI. Only PrivacyFileChangeEvent is
     * handled; any other KBaseEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: KBaseEvent) {
        when (event) {
            is PrivacyFileChangeEvent -> {
                // Makes loadFilesObserver emit again, which reruns setFileCount and initClick.
                viewModel.loadFiles()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load starts before the observer is attached, so the counts and click handlers appear
        // only once the first result arrives.
        viewModel.loadFiles()
        viewModel.loadFilesObserver.observe(viewLifecycleOwner) {
            setFileCount()
            // Runs on every emission, so each load sets the listeners again, replacing the ones
            // set before.
            initClick()
        }
        viewBinding.include.tvTipMsg.text = "私密文件隐藏需在基础模式下使用\n已为您切换成基础模式"
        viewBinding.include.tvTipMsg.gravity = Gravity.CENTER
        // Shows the tip bar only once per request: the flag is cleared so a later view recreation
        // does not show it again.
        if (needShowChangeModeTip) {
            needShowChangeModeTip = false
            viewBinding.include.root.visibility = View.VISIBLE
        }
        SensorsAnalyticsSdkHelper.getInstance().trackPV("p_secret_file")
        // Registered last, after the view model and views are ready, and paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }


    private fun initClick() {
        viewBinding.llPhoto.singleClickListener {
            openPhotoManager(it)
        }

        viewBinding.llVideo.singleClickListener {
            openVideoManager(it)
        }

        viewBinding.llRadio.singleClickListener {
            openAudioManager(it)
        }

        viewBinding.llTxt.singleClickListener {
            openDocumentManager(it)
        }

        viewBinding.llApk.singleClickListener {
            openAppManager(it)
        }

        viewBinding.llZip.singleClickListener {
            openZipManager(it)
        }

        viewBinding.llAllFiles.singleClickListener {
            openAllFileManager(it)
        }
    }

    /**
     * Every count comes from its own PrivacyFileDbHelper query, not from the value the observer
     * delivers. Each label uses the same file_manager_count format with the list size, for example
     * 3 photos gives the format filled with 3.
     */
    private fun setFileCount() {
        viewBinding.tvPhotoCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getPhotoPrivacyFiles().size)
        viewBinding.tvVideoCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getVideoPrivacyFiles().size)
        viewBinding.tvRadioCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getAudioPrivacyFiles().size)
        viewBinding.tvTxtCount.text = getString(R.string.file_manager_count, PrivacyFileDbHelper.getDocumentPrivacyFiles().size)
        viewBinding.tvApkCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getAppPrivacyFiles().size)
        viewBinding.tvZipCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getZipPrivacyFiles().size)
        viewBinding.tvAllFileCount.text =
            getString(R.string.file_manager_count, PrivacyFileDbHelper.getAllPrivacyFile().size)
    }

    private fun openPhotoManager(view: View) {
        //photo
        startFileManager(fragmentOwner.hostActivity(), "相册", "type_photo")
    }

    private fun openVideoManager(view: View) {
        //video
        startFileManager(fragmentOwner.hostActivity(), "视频", "type_video")
    }

    private fun openAudioManager(view: View) {
        //audio
        startFileManager(fragmentOwner.hostActivity(), "音频", "type_audio")
    }

    private fun openDocumentManager(view: View) {
        //document
        startFileManager(fragmentOwner.hostActivity(), "文档", "type_document")
    }

    private fun openAppManager(view: View) {
        //app
        startFileManager(fragmentOwner.hostActivity(), "安装包", "type_app")
    }

    private fun openZipManager(view: View) {
        //zip
        startFileManager(fragmentOwner.hostActivity(), "压缩包", "type_zip")

    }

    /**
     * Unlike the per-type openers, no type key is passed, so the manager opens without a category
     * filter.
     */
    private fun openAllFileManager(view: View) {
        startFileManager(fragmentOwner.hostActivity(), "全部")
    }

    fun showChangeModeTip() {
        // When the fragment is not yet added, the request is kept in needShowChangeModeTip instead
        // of touching the views.
        if (isAdded) {
            viewBinding.include.root.visibility = View.VISIBLE
        } else {
            needShowChangeModeTip = true
        }
    }

    fun hideChangeModeTip() {
        // Accessing viewBinding here inflates the layout if it has not been inflated yet.
        viewBinding.include.root.visibility = View.GONE
    }

    companion object {
        /** Click target for the shared click dispatcher: a tap on the mode tip bar closes it. */
        @JvmStatic
        fun onTitleBarClick(fragment: ToolKitFragment, view: View) {
            fragment.hideChangeModeTip()
        }

        /** Click target for the shared click dispatcher: opens the manager of the tapped type. */
        @JvmStatic
        fun onToolItemClick(fragment: ToolKitFragment, view: View) {
            // An id that matches none of these branches does nothing.
            when (view.id) {
                R.id.ll_photo -> fragment.openPhotoManager(view)
                R.id.ll_video -> fragment.openVideoManager(view)
                R.id.ll_radio -> fragment.openAudioManager(view)
                R.id.ll_txt -> fragment.openDocumentManager(view)
                R.id.ll_apk -> fragment.openAppManager(view)
                R.id.ll_zip -> fragment.openZipManager(view)
                R.id.ll_all_files -> fragment.openAllFileManager(view)
            }
        }
    }
}
