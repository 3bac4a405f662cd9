package com.hello.sandbox.restriction

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Copies an APK to be installed into a staging folder under the cache dir, and tells such staged
 * copies apart from any other path, so that only a copy this app made is installed or deleted.
 */
object ApkStager {

    private const val STAGING_FOLDER = "staged_apks"
    private val packageName = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

    private fun stagingFolder(stagingDir: File) = File(stagingDir, STAGING_FOLDER)

    /** A package name such as com.example.app, as opposed to a file path or a URI. */
    fun isExplicitPackageName(source: String): Boolean = packageName.matches(source)

    /**
     * Copies what open returns into a new staged file. Null when there is nothing to read, the
     * copy fails, or the copy is not an APK (a zip archive).
     */
    fun stage(stagingDir: File, open: () -> InputStream?): File? {
        val folder = stagingFolder(stagingDir)
        folder.mkdirs()
        val staged = File.createTempFile("stage", ".apk", folder)
        try {
            val input = open() ?: throw IOException("nothing to stage")
            input.use { staged.outputStream().use { output -> it.copyTo(output) } }
            val zipHeader = ByteArray(4)
            val read = staged.inputStream().use { it.read(zipHeader) }
            if (read == 4 && zipHeader.contentEquals(byteArrayOf(0x50, 0x4b, 0x03, 0x04))) {
                return staged
            }
        } catch (e: IOException) {
        }
        staged.delete()
        return null
    }

    fun isStagedFile(file: File, stagingDir: File): Boolean {
        return file.isFile && file.canonicalFile.parentFile == stagingFolder(stagingDir).canonicalFile
    }

    /**
     * The state of an install screen brought back after recreation: the staged copy if the saved
     * path still names one, and whether the action must run again, which it must unless the
     * installer was already started.
     */
    internal fun restoreInstallState(
        stagedApkPath: String?,
        installerStarted: Boolean,
        stagingDir: File,
    ): RestoredInstallState {
        val stagedFile = stagedApkPath?.let(::File)?.takeIf { isStagedFile(it, stagingDir) }
        return RestoredInstallState(stagedFile, installerStarted, !installerStarted)
    }
}
