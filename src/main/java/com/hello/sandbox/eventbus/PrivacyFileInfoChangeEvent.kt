package com.hello.sandbox.eventbus

import com.hello.sandbox.ui.file.FileListAdapterData

/** A file's selection was toggled in the preview; the event carries that file's entry. */
class PrivacyFileInfoChangeEvent(private val fileListAdapterData: FileListAdapterData) : KBaseEvent() {

    fun eventValue(): FileListAdapterData = fileListAdapterData
}
