/*
 * Builds one process-wide Room database from the app context. Each migration step upgrades
 * privacy_file by adding a single nullable text column.
 */
@file:JvmName("GlobalDataBaseKt")

package com.hello.sandbox.ui.file.db

import android.annotation.SuppressLint

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.hello.sandbox.common.util.UtilSDk

/**
 * Version 1 to 2 adds file_suffix; existing rows get NULL in it.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {

    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE privacy_file ADD COLUMN file_suffix TEXT")
    }
}

/**
 * Room chains the steps, so a version 1 database runs this after the first step.
 */
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE privacy_file ADD COLUMN file_suffix_1 TEXT")
    }
}

/**
 * Initialized with this file's other top-level values, so UtilSDk.context must already be set by
 * then.
 */
@SuppressLint("StaticFieldLeak")
val globalDataBase: GlobalDataBase = Room.databaseBuilder(
    UtilSDk.context,
    GlobalDataBase::class.java,
    "global_data_base",
)
    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
    .build()
