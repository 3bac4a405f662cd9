/*
 * Checks that TookKitFragmentViewModel.loadFiles moves legacy per-type JSON lists from the data
 * root into the database. The test writes photo, zip and document lists, then runs the load. The
 * rows must show origin paths with the privacy folder and suffix taken off, dates made 13 digits,
 * and sizes kept, and every list file must be deleted. A second load must leave the row count
 * unchanged.
 */
package com.hello.sandbox.ui.file.view

import android.os.Looper
import com.hello.sandbox.common.util.UtilSDk
import com.hello.sandbox.ui.file.dataRoot
import com.hello.sandbox.ui.file.db.PrivacyFileDbHelper
import com.hello.sandbox.ui.file.db.globalDataBase
import com.hello.sandbox.ui.file.privacyFolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TookKitFragmentViewModelTest {

    private fun loadFiles() {
        // A new view model for each call; the loaded rows are read through PrivacyFileDbHelper.
        val viewModel = TookKitFragmentViewModel()
        viewModel.loadFiles()
        val end = System.currentTimeMillis() + 10_000
        // Polls the load flag for up to 10 s of wall time, running main-looper tasks each round so
        // a posted result can arrive.
        while (viewModel.loadFilesObserver.value != true && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, viewModel.loadFilesObserver.value)
    }

    @Test
    fun legacyListsMoveIntoTheStoreOnce() {
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        // Empties the store so the counts below cover only the migrated entries.
        runBlocking { globalDataBase.privacyFileDao().run { delete(getAll().filterNotNull()) } }
        val vault = privacyFolder().absolutePath
        val photos = File(dataRoot(), "typePhotoJsonFile.conf")
        // a.jpg's date has 10 digits and b.jpg's has 14; both must end as 1600000000000.
        photos.writeText("""[{"file_name":"a.jpg","file_path":"$vault/sd/DCIM/a.jpg-privacy-suffix",""" +
            """"original_date":1600000000,"origin_size":7},""" +
            """{"file_name":"b.jpg","file_path":"$vault/sd/DCIM/b.jpg-privacy-suffix",""" +
            """"original_date":16000000000001,"origin_size":8}]""")
        val zips = File(dataRoot(), "typeZipJsonFile.conf")
        zips.writeText("""[{"file_name":"c.zip","file_path":"$vault/sd/c.zip-privacy-suffix","original_date":1,"origin_size":9}]""")
        // an entry from a vault folder elsewhere moves with the others
        val documents = File(dataRoot(), "typeDocumentJsonFile.conf")
        documents.writeText("""[{"file_name":"d.txt","file_path":"/old/sd/d.txt-privacy-suffix","original_date":1,"origin_size":3}]""")

        loadFiles()

        val photoRows = PrivacyFileDbHelper.getPhotoPrivacyFiles().associateBy { it.fileName }
        // "$vault/sd/DCIM/a.jpg-privacy-suffix" becomes "/sd/DCIM/a.jpg", with the vault prefix
        // and the suffix removed.
        assertEquals("/sd/DCIM/a.jpg", photoRows.getValue("a.jpg").fileOriginPath)
        // Legacy dates become 13 digits: seconds padded, longer values cut.
        assertEquals(1600000000000L, photoRows.getValue("a.jpg").originDate)
        assertEquals(1600000000000L, photoRows.getValue("b.jpg").originDate)
        assertEquals(7L, photoRows.getValue("a.jpg").originSize)
        assertEquals(listOf("/sd/c.zip"), PrivacyFileDbHelper.getZipPrivacyFiles().map { it.fileOriginPath })
        // Only the name is checked for d.txt, whose path is outside this vault folder.
        assertEquals(listOf("d.txt"), PrivacyFileDbHelper.getDocumentPrivacyFiles().map { it.fileName })
        assertEquals(0, PrivacyFileDbHelper.getVideoPrivacyFiles().size)
        // 4 rows: two photos, one zip and one document; no video list was written.
        assertEquals(4, PrivacyFileDbHelper.getAllPrivacyFile().size)
        // Each legacy list file is deleted once its entries are stored.
        assertFalse(photos.exists())
        assertFalse(zips.exists())
        assertFalse(documents.exists())

        // The lists are gone, so a second load keeps the same rows.
        loadFiles()
        assertEquals(4, PrivacyFileDbHelper.getAllPrivacyFile().size)
    }
}
