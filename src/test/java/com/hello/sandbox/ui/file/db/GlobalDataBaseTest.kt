/*
 * Checks the privacy-file DAO on the shared database. Inserting an origin path that already exists
 * is ignored, lookup by a list of origin paths returns only matches, and update and delete act on
 * rows read back. setUp empties the table before each test.
 */
package com.hello.sandbox.ui.file.db

import com.hello.sandbox.common.util.UtilSDk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GlobalDataBaseTest {

    /**
     * A getter, so every use goes through globalDataBase.
     */
    private val dao get() = globalDataBase.privacyFileDao()

    @Before
    fun setUp() {
        UtilSDk.init(RuntimeEnvironment.getApplication(), true, true)
        runBlocking { dao.delete(dao.getAll().filterNotNull()) }
    }

    private fun file(originPath: String, name: String = File(originPath).name) =
        PrivacyFileInfo(name, "/vault$originPath", originPath, "type_photo", 1_700_000_000_000, 10)

    @Test
    fun storeKeepsOneRowPerOriginPath() = runBlocking {
        dao.insertAll(listOf(file("/sd/a.jpg"), file("/sd/b.jpg")))
        // Same origin path again: ignored, the first row stays.
        dao.insertAll(listOf(file("/sd/a.jpg", "other.jpg"), file("/sd/c.jpg")))
        // 3 rows: a, b and c; the second a.jpg is ignored.
        assertEquals(3, dao.getAll().size)

        // none.jpg has no row, so two names come back.
        val found = dao.getFileInfoByFileOriginPath(listOf("/sd/a.jpg", "/sd/c.jpg", "/sd/none.jpg"))
        assertEquals(setOf("a.jpg", "c.jpg"), found.map { it.fileName }.toSet())

        val a = found.first { it.fileName == "a.jpg" }
        a.fileType = "type_video"
        // The row was read back from the store, so the update targets that stored row.
        dao.update(listOf(a))
        dao.delete(found.filter { it.fileName == "c.jpg" })
        val rows = dao.getAll().filterNotNull().associateBy { it.fileName }
        assertEquals(setOf("a.jpg", "b.jpg"), rows.keys)
        assertEquals("type_video", rows.getValue("a.jpg").fileType)
    }
}
