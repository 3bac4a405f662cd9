/*
 * Writes a version-1 privacy_file database by hand, with its unique index on the origin path, then
 * opens globalDataBase over it for the first time. The old row must survive with the newer suffix
 * columns null, and the database must report version 3.
 */
package com.hello.sandbox.ui.file.db

import android.database.sqlite.SQLiteDatabase
import com.hello.sandbox.common.util.UtilSDk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A sandbox of its own (the instrumented package sets it apart), so globalDataBase is first built
 * here, over the version-1 store this test lays down.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.hello.sandbox.ui.file.db"])
class GlobalDataBaseMigrationTest {

    @Test
    fun versionOneStoreIsMigratedToThree() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        UtilSDk.init(context, true, true)
        // The file goes where the store opens it, before globalDataBase is first used here.
        val path = context.getDatabasePath("global_data_base")
        path.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE `privacy_file` (`file_name` TEXT NOT NULL, `file_path` TEXT NOT NULL, " +
                "`file_origin_path` TEXT NOT NULL, `file_type` TEXT NOT NULL, `origin_date` INTEGER NOT NULL, " +
                "`origin_size` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `duration` INTEGER, " +
                "`music_title` TEXT, `music_artist` TEXT)")
            execSQL("CREATE UNIQUE INDEX `index_privacy_file_file_origin_path` ON `privacy_file` (`file_origin_path`)")
            execSQL("INSERT INTO privacy_file (file_name, file_path, file_origin_path, file_type, origin_date, " +
                "origin_size) VALUES ('old.mp3', '/vault/old.mp3', '/sd/old.mp3', 'type_audio', 5, 6)")
            // Sets the stored schema version to 1, so opening the store sees an old database.
            version = 1
            // Closing releases the file before the store opens it.
            close()
        }

        // The first use of globalDataBase in this sandbox opens the hand-written file.
        val rows = globalDataBase.privacyFileDao().getAll().filterNotNull()
        assertEquals(listOf("old.mp3"), rows.map { it.fileName })
        assertNull(rows[0].suffix)
        assertNull(rows[0].suffix1)
        // The version is read from the open database, so it reflects what opening the store did.
        assertEquals(3, globalDataBase.openHelper.readableDatabase.version)
    }
}
