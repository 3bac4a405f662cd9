/*
 * Declares the Room operations on privacy_file as suspend calls; delete and update match rows by
 * primary key.
 */
package com.hello.sandbox.ui.file.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PrivacyFileDao {
    /**
     * Rows whose primary key already exists are skipped rather than replaced.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(fileInfos: Collection<PrivacyFileInfo>)

    @Query("SELECT * FROM privacy_file")
    suspend fun getAll(): List<PrivacyFileInfo?>

    /**
     * Returns each row whose original path is in the given collection; paths with no row are
     * simply absent.
     */
    @Query("SElect * from privacy_file where file_origin_path in (:fileOriginPaths)")
    suspend fun getFileInfoByFileOriginPath(fileOriginPaths: Collection<String>): List<PrivacyFileInfo>

    @Delete
    suspend fun delete(fileInfos: Collection<PrivacyFileInfo>)

    @Update
    suspend fun update(fileInfos: Collection<PrivacyFileInfo>)
}
