/*
 * Passes data between the file picker and its caller through process-wide state. The caller sets
 * filterFiles while building the picker intent. The picker adds chosen files with setResult, and
 * the caller reads them once with getResult. Because this is a single object, results from
 * repeated setResult calls accumulate until they are read.
 */
package com.hello.sandbox.ui.file

import android.content.Context
import android.content.Intent
import com.hello.sandbox.ui.file.db.PrivacyFileInfo

object FileSelector {
    var filterFiles: ArrayList<PrivacyFileInfo>? = null
        private set

    private var resultFiles: MutableList<PrivacyFileInfo> = mutableListOf()

    fun createFileSelectActivityIntent(
        context: Context, multipleChoice: Boolean = true,
        fileType: String = "type_all_file",
        filterFiles: ArrayList<PrivacyFileInfo>? = null
    ): Intent {
        val intent = Intent(context, FileSelectActivity::class.java).apply {
            putExtra("type_arg_multiple_choice", multipleChoice)
            putExtra("type_arg_file_types", fileType)
        }
        // Each call replaces the previous filter list, or sets it to null. It is otherwise cleared
        // only by clearFilterFiles.
        this.filterFiles = filterFiles
        return intent
    }

    fun getResult(): List<PrivacyFileInfo> {
        // A copy is returned and the list is then emptied, so a second call returns an empty list.
        val result = resultFiles.toList()
        resultFiles.clear()
        return result
    }

    fun setResult(vararg files: PrivacyFileInfo) {
        resultFiles.addAll(files)
    }

    fun setResult(files: List<PrivacyFileInfo>) {
        resultFiles.addAll(files)
    }

    fun clearFilterFiles() {
        filterFiles = null
    }
}
