/*
 * Runs the vault's screens end to end under Robolectric, over the shared database and real files
 * in external storage's Download folder. Before each test the store is emptied and the helper
 * reloads from it. Each test then creates device files, moves some into the privacy folder with
 * rows inserted, and starts activities whose controllers are kept for teardown. Results that
 * arrive after real time has passed are awaited by polling the main looper with a time limit. The
 * picker's media query goes to a small ContentProvider, registered under MediaStore's authority,
 * that serves an in-memory SQLite table.
 */
package com.hello.sandbox.ui.file

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyjingfish.openimagelib.OpenImageActivity
import com.hello.miheapp.R
import com.hello.sandbox.eventbus.PrivacyFileChangeEvent
import com.hello.sandbox.ui.file.db.PrivacyFileDbHelper
import com.hello.sandbox.ui.file.db.PrivacyFileInfo
import com.hello.sandbox.ui.file.db.globalDataBase
import com.hello.sandbox.ui.home.HomeAct
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The vault's screens: tool-kit counts, browsing a type, import, export, delete and the picker. */
@RunWith(RobolectricTestRunner::class)
class FileVaultScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * Device files the tests create live here until stored() moves them into the vault.
     */
    private val sdcard = File(Environment.getExternalStorageDirectory(), "Download")

    @Before
    fun setUp() {
        runBlocking {
            // Deletes every row, then reloads the helper, so getAllPrivacyFile starts from the
            // emptied table.
            globalDataBase.privacyFileDao().run { delete(getAll().filterNotNull()) }
            PrivacyFileDbHelper.loadAllPrivacyFileFromDb()
        }
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * Each call moves the main looper on 600 ms, which also runs delayed posts within that window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s of wall time: each round sleeps 20 ms, then advances the looper 20
        // ms, so there are at most about 500 rounds. The final assert fails the test if the
        // condition never held.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(condition())
    }

    /** A device file and its row as the picker builds it. */
    private fun deviceFile(name: String, fileType: String, date: Long): PrivacyFileInfo {
        val file = File(sdcard, name)
        file.parentFile!!.mkdirs()
        // Four bytes, which matches the size of 4 given to the row.
        file.writeText("xxxx")
        // File path and origin path are both the device file until stored() moves it.
        return PrivacyFileInfo(name, file.absolutePath, file.absolutePath, fileType, date, 4)
    }

    /** Device files moved into the vault, with their rows. */
    private fun stored(vararg files: PrivacyFileInfo): List<PrivacyFileInfo> {
        files.forEach {
            val target = File(privacyFolder().absolutePath + it.fileOriginPath + PRIVACY_SUFFIX)
            target.parentFile!!.mkdirs()
            // renameTo moves the file into the vault; the assert fails the test if the move does
            // not happen.
            assertTrue(File(it.fileOriginPath).renameTo(target))
            // Updates the caller's object, so later checks on filePath see the vault path.
            it.filePath = target.absolutePath
        }
        runBlocking { PrivacyFileDbHelper.insertAll(files.toList()) }
        // Returns every row the helper holds, not only these. Because setUp emptied the store, it
        // holds just the files given here.
        return PrivacyFileDbHelper.getAllPrivacyFile()
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    private fun manager(fileType: String): FileManagerActivity {
        val intent = Intent(app, FileManagerActivity::class.java)
            .putExtra("arg_view_file_type", fileType).putExtra("arg_view_title", "t")
        // Idles once so the screen can start loading its rows.
        return start(FileManagerActivity::class.java, intent).also { idle() }
    }

    private fun Activity.list(): RecyclerView = findViewById(R.id.recycler_view)

    private fun RecyclerView.rows(): List<FileListAdapterData> = (adapter as FileListAdapter).getData()

    private fun RecyclerView.row(position: Int): View {
        // The holder may not exist until layout catches up with the loaded rows, so this waits for
        // it.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.popupText(): String = findViewById<TextView>(R.id.view_popup_content).text.toString()

    @Test
    fun toolKitTabCountsEachTypeAndOpensItsManager() {
        stored(deviceFile("a.jpg", "type_photo", 1), deviceFile("b.jpg", "type_photo", 2),
            deviceFile("c.pdf", "type_document", 3))
        val home = start(HomeAct::class.java, Intent(app, HomeAct::class.java))
        home.click(R.id.rl_tool_kit)
        // A missing view makes ?.text null and toString() gives "null", so waitFor keeps polling
        // instead of throwing.
        fun count(id: Int) = home.findViewById<TextView>(id)?.text.toString()
        waitFor { count(R.id.tv_photo_count) == app.getString(R.string.file_manager_count, 2) }
        assertEquals(app.getString(R.string.file_manager_count, 1), count(R.id.tv_txt_count))
        assertEquals(app.getString(R.string.file_manager_count, 0), count(R.id.tv_video_count))
        // The all-file count is 3: two photos plus one document.
        assertEquals(app.getString(R.string.file_manager_count, 3), count(R.id.tv_all_file_count))

        // A change in the store reloads the counts.
        stored(deviceFile("d.mp4", "type_video", 4))
        // Posting the change event is what makes the tab reload; the new video is already in the
        // store.
        EventBus.getDefault().post(PrivacyFileChangeEvent())
        waitFor { count(R.id.tv_video_count) == app.getString(R.string.file_manager_count, 1) }

        home.click(R.id.ll_photo)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(FileManagerActivity::class.java.name, opened.component!!.className)
        assertEquals("type_photo", opened.getStringExtra("arg_view_file_type"))
    }

    @Test
    fun browseShowsGridForMediaListWithDateHeadersOtherwiseAndEmptyView() {
        val day = 86_400_000L
        stored(deviceFile("a.jpg", "type_photo", day), deviceFile("b.jpg", "type_photo", 2 * day),
            deviceFile("a.txt", "type_document", day * 10), deviceFile("b.txt", "type_document", day * 10 + 5),
            deviceFile("c.txt", "type_document", day * 20))

        val photos = manager("type_photo").list()
        waitFor { photos.rows().size == 2 }
        val grid = (photos.layoutManager as GridLayoutManager).spanSizeLookup
        // Newest first: b.jpg dated two days comes before a.jpg dated one day.
        assertEquals(listOf("b.jpg", "a.jpg"), photos.rows().map { it.privacyFileData.fileName })
        // The photo grid has no header rows, and each photo takes one of the three columns.
        assertEquals(listOf(1, 1), photos.rows().indices.map { grid.getSpanSize(it) })

        val documents = manager("type_document").list()
        waitFor { documents.rows().isNotEmpty() }
        // c.txt on day 20 gets its own header. a.txt and b.txt are 5 ms apart on day 10 and share
        // one header. That gives 2 headers plus 3 files.
        assertEquals(listOf("type_pinned", "type_privacy_file", "type_pinned", "type_privacy_file", "type_privacy_file"),
            documents.rows().map { it.dataType })
        assertEquals("c.txt", documents.rows()[1].privacyFileData.fileName)
        val lookup = (documents.layoutManager as GridLayoutManager).spanSizeLookup
        // Every document row spans all three columns, so the grid acts as a list.
        assertEquals(listOf(3, 3, 3, 3, 3), documents.rows().indices.map { lookup.getSpanSize(it) })

        val videos = manager("type_video")
        assertEquals(View.VISIBLE, videos.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, videos.findViewById<View>(R.id.tv_right_txt).visibility)
    }

    @Test
    fun importMovesPickedFilesIntoTheVault() {
        // The empty view's button opens the picker too.
        val empty = manager("type_video")
        empty.click(R.id.btn_import_file)
        val fromEmpty = shadowOf(empty).nextStartedActivityForResult.intent
        assertEquals(FileSelectActivity::class.java.name, fromEmpty.component!!.className)
        assertEquals("type_video", fromEmpty.getStringExtra("type_arg_file_types"))

        val kept = stored(deviceFile("old.pdf", "type_document", 1)).single()
        val picked = deviceFile("new.pdf", "type_document", 2)
        val manager = manager("type_document")
        waitFor { manager.list().rows().isNotEmpty() }
        manager.click(R.id.tv_right_txt)
        val pick = shadowOf(manager).nextStartedActivityForResult
        assertEquals(FileSelectActivity::class.java.name, pick.intent.component!!.className)
        assertEquals("type_document", pick.intent.getStringExtra("type_arg_file_types"))
        // The picker gets the already-stored documents to skip; here that is only old.pdf.
        assertEquals(listOf(kept.fileOriginPath), FileSelector.filterFiles!!.map { it.fileOriginPath })

        // The picker hands its choice back as it does on RESULT_OK. A newer file at the path of a
        // hidden one stays where it is, and the hidden one is kept.
        val again = deviceFile("old.pdf", "type_document", 3).also { File(it.fileOriginPath).writeText("newer") }
        FileSelector.setResult(listOf(picked, again))
        // Hands the result to the manager as if the picker activity had returned RESULT_OK.
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK, null)
        // Two file rows, kept and picked; the newer old.pdf must not add a third.
        waitFor { manager.list().rows().count { it.dataType == "type_privacy_file" } == 2 }
        assertFalse(File(picked.fileOriginPath).exists())
        val row = runBlocking { globalDataBase.privacyFileDao().getFileInfoByFileOriginPath(listOf(picked.fileOriginPath)) }.single()
        assertTrue(row.filePath.startsWith(privacyFolder().absolutePath))
        assertEquals("xxxx", File(row.filePath).readText())
        // The first import tells where the files went.
        assertEquals(app.getString(R.string.file_manager_export_in_success_tip), manager.popupText())
        // The vault copy of the hidden file keeps its content, and the device file at its path
        // stays as written.
        assertEquals("xxxx", File(kept.filePath).readText())
        assertEquals("newer", File(again.fileOriginPath).readText())
    }

    @Test
    fun exportMovesSelectedFilesBackToTheirFolders() {
        val files = stored(deviceFile("a.txt", "type_document", 1), deviceFile("b.txt", "type_document", 2))
        val manager = manager("type_document")
        val list = manager.list()
        // Dates of 1 and 2 ms fall on the same day, so the rows are one header plus two files.
        waitFor { list.rows().size == 3 }

        // Long press enters edit mode; back leaves it before it leaves the screen.
        list.row(1).performLongClick()
        idle()
        manager.onBackPressed()
        assertFalse(manager.isFinishing)
        // The right button shows the import text again, which shows that edit mode was left while
        // the screen stays open.
        assertEquals(app.getString(R.string.file_manager_import_file), manager.findViewById<TextView>(R.id.tv_right_txt).text)
        // In edit mode the title button selects all.
        list.row(1).performLongClick()
        idle()
        manager.click(R.id.tv_right_txt)
        // In edit mode tv_menu1 exports the selection; the confirm below applies the export to
        // every file.
        manager.click(R.id.tv_menu1)
        manager.click(R.id.view_popup_confirm)
        waitFor { PrivacyFileDbHelper.getAllPrivacyFile().isEmpty() }
        files.forEach {
            // Each device file is back with its content, and its vault copy is gone.
            assertEquals("xxxx", File(it.fileOriginPath).readText())
            assertFalse(File(it.filePath).exists())
        }
        waitFor { manager.popupText() == app.getString(R.string.file_manager_export_out_success_tip) }
        waitFor { list.rows().isEmpty() }
    }

    @Test
    fun deleteRemovesTheSelectedFileAndItsRow() {
        val (first, second) = stored(deviceFile("a.jpg", "type_photo", 1), deviceFile("b.jpg", "type_photo", 2))
        val manager = manager("type_photo")
        val list = manager.list()
        waitFor { list.rows().size == 2 }

        // Photos have no headers and the newest comes first, so row 0 is b.jpg, the second file.
        list.row(0).performLongClick()
        idle()
        list.row(0).findViewById<View>(R.id.item_zfile_image_check_box).performClick()
        idle()
        // tv_menu2 asks before deleting the one selected file.
        manager.click(R.id.tv_menu2)
        // One selected file is "this item".
        assertEquals(app.getString(R.string.file_manager_delete_item_content, app.getString(R.string.file_manager_this_item)),
            manager.popupText())
        manager.click(R.id.view_popup_confirm)
        waitFor { list.rows().size == 1 }
        assertEquals(listOf(first.fileOriginPath), PrivacyFileDbHelper.getAllPrivacyFile().map { it.fileOriginPath })
        assertEquals("a.jpg", list.rows().single().privacyFileData.fileName)
        // Only the selected file's vault copy is removed; a.jpg's copy and row stay.
        assertFalse(File(second.filePath).exists())
        assertTrue(File(first.filePath).exists())
    }

    /** MediaStore's files table, as the picker queries it. */
    class MediaFiles : ContentProvider() {
        /**
         * An in-memory database, since create(null) gives no file, with just the columns the
         * picker reads.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_data TEXT, title TEXT, _size INTEGER, date_modified INTEGER, media_type INTEGER)")
        }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            db.query("files", projection, selection, args, null, null, sort)
        /**
         * Returns the given URI rather than a row URI; nothing here reads it back.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri { db.insert("files", null, values); return uri }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun pickerSkipsImportedFilesReturnsTheChoiceAndRefusesWhenSpaceIsShort() {
        val media = MediaFiles()
        // Content-resolver queries for MediaStore's authority reach this object for the rest of
        // the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media)
        fun scanned(file: PrivacyFileInfo, mediaType: Int) = media.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", file.fileOriginPath); put("title", file.fileName); put("_size", file.originSize)
            // MediaStore keeps date_modified in seconds, so 1_000_000 ms is stored as 1000.
            put("date_modified", file.originDate / 1000); put("media_type", mediaType)
        })
        val imported = deviceFile("old.jpg", "type_photo", 1_000_000)
        val fresh = deviceFile("new.jpg", "type_photo", 2_000_000)
        scanned(imported, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        scanned(fresh, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        // A document with no media type, which a photo picker must not list.
        scanned(deviceFile("c.pdf", "type_document", 3_000_000), MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)

        // imported is passed as already in the vault, so the picker must skip it.
        val intent = FileSelector.createFileSelectActivityIntent(app, true, "type_photo", arrayListOf(imported))
        val picker = start(FileSelectActivity::class.java, intent)
        val list = picker.list()
        waitFor { list.rows().isNotEmpty() }
        assertEquals(listOf(fresh.fileOriginPath), list.rows().map { it.privacyFileData.fileOriginPath })

        // 40 MB free is less than the file plus the 50 MB kept back.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 10_000, 10_000)
        list.row(0).findViewById<View>(R.id.item_zfile_image_check_box).performClick()
        idle()
        // The imported file does not count: the one new file is all there is to select.
        assertEquals(app.getString(R.string.file_manager_cancel_select_all), picker.findViewById<TextView>(R.id.tv_right_txt).text)
        // Its preview shows the tick; taken off there, the picker counts it off on return.
        val pickerScreen = screens.last()
        // Tapping the photo opens the image viewer, and the picker is stopped as it would be
        // behind it.
        list.row(0).performClick()
        val viewer = Robolectric.buildActivity(OpenImageActivity::class.java, shadowOf(picker).nextStartedActivity).setup()
        pickerScreen.pause().stop()
        idle()
        // Unticks the file in the viewer; the picker reads this when it restarts.
        viewer.get().findViewById<View>(R.id.item_zfile_list_file_check_box).performClick()
        viewer.pause().stop().destroy()
        pickerScreen.restart().resume()
        // Nothing is selected again, so the right button offers select-all once more.
        assertEquals(app.getString(R.string.file_manager_select_all), picker.findViewById<TextView>(R.id.tv_right_txt).text)
        list.row(0).findViewById<View>(R.id.item_zfile_image_check_box).performClick()
        idle()
        picker.click(R.id.tv_menu1)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.file_manager_storage_not_enough) }
        // Too little space leaves the picker open, so the user can change the choice.
        assertFalse(picker.isFinishing)

        // Ten times the available blocks of the failing case, enough for the file plus the space
        // kept back.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        picker.click(R.id.tv_menu1)
        waitFor { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's result is only the new file.
        assertEquals(listOf(fresh.fileOriginPath), FileSelector.getResult().map { it.fileOriginPath })
    }
}
