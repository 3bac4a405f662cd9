package com.hello.sandbox.ui.file.view

/**
 * The lowercase file suffixes of the types found by suffix rather than by media type; other types
 * have none.
 */
fun getFileTypes(fileType: String): List<String> {
    return when (fileType) {
        "type_document" -> listOf("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf")
        "type_zip" -> listOf("zip", "rar", "7z")
        "type_app" -> listOf("apk")
        else -> emptyList()
    }
}
