package com.hello.sandbox.ui.file.db

/**
 * The vault's rows: the DAO behind a copy of all rows in memory, which the screens read by type
 * without waiting. Every write goes to the store first and then to the copy.
 */
object PrivacyFileDbHelper {

    @Volatile
    private var privacyFiles: List<PrivacyFileInfo> = emptyList()

    private val dao: PrivacyFileDao
        get() = globalDataBase.privacyFileDao()

    suspend fun loadAllPrivacyFileFromDb() {
        privacyFiles = dao.getAll().filterNotNull()
    }

    /**
     * Files whose origin path is already stored are skipped; the copy gets the stored rows, so
     * they carry their ids.
     */
    suspend fun insertAll(fileInfos: Collection<PrivacyFileInfo>) {
        dao.insertAll(fileInfos)
        val stored = dao.getFileInfoByFileOriginPath(fileInfos.map { it.fileOriginPath })
        val storedPaths = stored.map { it.fileOriginPath }.toSet()
        privacyFiles = privacyFiles.filter { it.fileOriginPath !in storedPaths } + stored
    }

    suspend fun delete(fileInfos: Collection<PrivacyFileInfo>) {
        dao.delete(fileInfos)
        val ids = fileInfos.map { it.id }.toSet()
        privacyFiles = privacyFiles.filter { it.id !in ids }
    }

    /**
     * "type_all_file" (or any type not listed) gives every row.
     */
    fun getPrivacyFiles(fileType: String): List<PrivacyFileInfo> {
        return when (fileType) {
            "type_photo", "type_video", "type_audio", "type_document", "type_zip", "type_app" ->
                privacyFiles.filter { it.fileType == fileType }
            else -> privacyFiles
        }
    }

    fun getPhotoPrivacyFiles() = getPrivacyFiles("type_photo")

    fun getVideoPrivacyFiles() = getPrivacyFiles("type_video")

    fun getAudioPrivacyFiles() = getPrivacyFiles("type_audio")

    fun getDocumentPrivacyFiles() = getPrivacyFiles("type_document")

    fun getAppPrivacyFiles() = getPrivacyFiles("type_app")

    fun getZipPrivacyFiles() = getPrivacyFiles("type_zip")

    fun getAllPrivacyFile() = getPrivacyFiles("type_all_file")
}
