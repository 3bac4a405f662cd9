package com.hello.sandbox.ui.file

import android.content.Context
import android.content.Intent
import com.hello.sandbox.autotracker.SensorsAnalyticsSdkHelper
import org.json.JSONObject

private const val ARG_VIEW_TITLE = "arg_view_title"
private const val ARG_VIEW_FILE_TYPE = "arg_view_file_type"


/**
 * The analytics event is sent after the launch and records the requested fileType.
 */
fun startFileManager(context: Context, title: String, fileType: String = "type_all_file") {
    val intent = Intent(context, FileManagerActivity::class.java).apply {
        putExtra(ARG_VIEW_FILE_TYPE, fileType)
        putExtra(ARG_VIEW_TITLE, title)
    }
    context.startActivity(intent)
    SensorsAnalyticsSdkHelper.instance.trackMC("e_select_file_hide", JSONObject().apply {
        put("file_type", fileType)
    })
}
