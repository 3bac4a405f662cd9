package com.hello.sandbox.ui.file.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Version 3: the privacy_file table of version 1 plus the two suffix columns that MIGRATION_1_2
 * and MIGRATION_2_3 add.
 */
@Database(entities = [PrivacyFileInfo::class], version = 3, exportSchema = false)
abstract class GlobalDataBase : RoomDatabase() {

    abstract fun privacyFileDao(): PrivacyFileDao
}
