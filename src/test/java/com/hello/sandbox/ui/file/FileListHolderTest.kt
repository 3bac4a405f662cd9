/*
 * Tests FileListAdapter's rows inside a bare activity, laid out in a three-column grid. Each row's
 * file is first written into the privacy folder at its origin path plus PRIVACY_SUFFIX, and its
 * content is the origin path. One test opens a non-media file through a view intent and the file
 * provider, then checks the toast shown when no app takes it. One checks that a long press after a
 * removal reports the row the view still shows. One checks that the image preview's check box
 * selects the row and posts a change event, and that its thumbnail strip switches the file.
 * Started activities are kept so teardown can destroy them.
 */
package com.hello.sandbox.ui.file

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.flyjingfish.openimagelib.OpenImageActivity
import com.hello.miheapp.R
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.eventbus.PrivacyFileInfoChangeEvent
import com.hello.sandbox.ui.base.adapter.BaseItemLongClickListener
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FileListHolderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by onEvent only while this instance is registered with the default EventBus, which
     * happens around a single click.
     */
    private val events = mutableListOf<PrivacyFileInfoChangeEvent>()
    /**
     * Every controller built here, so tearDown can take each through pause, stop and destroy.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Subscribe
    fun onEvent(event: PrivacyFileInfoChangeEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        // Runs before each test, since Robolectric gives every test a fresh application.
        UtilSDk.init(app, true, true)
    }

    @After
    fun tearDown() {
        // Started screens would count as in front for the next test.
        screens.forEach { it.pause().stop().destroy() }
    }

    private fun idle() {
        // Moves the paused main looper's clock on 100 ms and runs everything due by then,
        // including short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun vaultFile(originPath: String, fileType: String): PrivacyFileInfo {
        // For origin "/sd/DCIM/a.jpg" the vault copy is the privacy folder path, then
        // "/sd/DCIM/a.jpg", then PRIVACY_SUFFIX.
        val file = File(privacyFolder().absolutePath + originPath + PRIVACY_SUFFIX)
        file.parentFile!!.mkdirs()
        // The content is the origin path, so a later read through a URI shows which vault file it
        // reached.
        file.writeText(originPath)
        return PrivacyFileInfo(File(originPath).name, file.absolutePath, originPath, fileType, 1_700_000_000_000, 4)
    }

    private fun twoPhotoRows() = listOf(
        FileListAdapterData("type_privacy_file", vaultFile("/sd/DCIM/a.jpg", "type_photo"), 0),
        FileListAdapterData("type_privacy_file", vaultFile("/sd/DCIM/b.jpg", "type_photo"), 1))

    /** The rows shown in a list of the given type, laid out in an activity. */
    private fun showRows(fileType: String, showCheckBox: Boolean, rows: List<FileListAdapterData>): Pair<Activity, RecyclerView> {
        val activity = Robolectric.buildActivity(Activity::class.java).also { screens.add(it) }.setup().get()
        // The anonymous subclass only overrides feedAd to return null.
        val adapter = object : FileListAdapter(true, showCheckBox, fileType) {
            override val feedAd: TTFeedAd? = null
        }
        adapter.addAll(rows)
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter
        activity.setContentView(recyclerView)
        // Lets the RecyclerView lay out, so holders exist for findViewHolderForAdapterPosition.
        idle()
        return Pair(activity, recyclerView)
    }

    @Test
    fun otherFilesOpenThroughTheFileProvider() {
        // In the all-file list a pinned date row comes first, so the file's holder sits at
        // position 1.
        val pdf = vaultFile("/sd/Download/report.pdf", "type_document")
        val (activity, list) = showRows("type_all_file", false, listOf(
            FileListAdapterData("type_pinned", pdf.date()), FileListAdapterData("type_privacy_file", pdf, 0)))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("files.com.hello.miheapp", intent.data!!.authority)
        assertEquals("application/pdf", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading back through the content resolver shows the provider URI maps to the vault copy,
        // whose text is the origin path.
        assertEquals("/sd/Download/report.pdf", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())

        // No app takes it: a toast says so.
        shadowOf(app).checkActivities(true)
        // Under Robolectric this moves the system clock forward one second instead of blocking, so
        // the second click comes a second after the first.
        SystemClock.sleep(1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(app.getString(R.string.file_manager_no_app_open_file), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRowMovedUpByARemovalReportsItsOwnFile() {
        val rows = twoPhotoRows()
        val (_, list) = showRows("type_photo", false, rows)
        val adapter = list.adapter as FileListAdapter
        val pressed = mutableListOf<FileListAdapterData>()
        adapter.itemLongClickListener = object : BaseItemLongClickListener<FileListAdapterData>() {
            override fun onLongClick(binding: ViewBinding, data: FileListAdapterData, position: Int) = pressed.add(data)
        }
        // The data-set change and idle rebind every visible holder after the listener is set.
        adapter.notifyDataSetChanged()
        idle()
        // The view is taken before the removal, while its holder is still at position 1.
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        adapter.remove(rows[0])
        adapter.notifyItemRemoved(0)
        // After removing row 0 the data has one item, so old position 1 is out of range; the press
        // must report rows[1], the file this view shows.
        second.performLongClick()
        assertEquals(listOf(rows[1]), pressed)
    }

    @Test
    fun previewTogglesTheShownFilesSelection() {
        val rows = twoPhotoRows()
        val (activity, list) = showRows("type_photo", true, rows)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The preview activity is built from the intent the thumbnail click started.
        val viewer = Robolectric.buildActivity(OpenImageActivity::class.java, shadowOf(activity).nextStartedActivity)
            .also { screens.add(it) }.setup().get()
        idle()
        val upper = viewer.supportFragmentManager.fragments.filterIsInstance<FilePreviewUpperFragment>().single()
        val view = upper.requireView()
        val name = view.findViewById<android.widget.TextView>(R.id.item_zfile_list_file_nameTxt)
        assertEquals("a.jpg", name.text.toString())

        // Registered only around the click, and unregistered in finally even if the click throws,
        // so events holds just that click's event.
        EventBus.getDefault().register(this)
        try {
            view.findViewById<View>(R.id.item_zfile_list_file_check_box).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertTrue(rows[0].isSelect)
        // assertSame requires the event to carry the adapter's own row object, not an equal copy.
        assertSame(rows[0], events.single().eventValue())

        // A tap on the second thumbnail shows that file.
        idle()
        val strip = view.findViewById<RecyclerView>(R.id.rcv_bottom_list)
        // The preview's bottom strip lists both photos of the list.
        assertEquals(2, strip.adapter!!.itemCount)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals("b.jpg", name.text.toString())
    }
}
