/*
 * Listens for DownloadManager completion broadcasts and, when the finished download matches the ID
 * it was built with, hands a fixed APK path to the activity and unregisters itself.
 */
package app.hook

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.io.File

import top.drararen.blackboxa.view.main.MainActivity

class DownloadCompleteReceiver(private val downloadId: Long, private val activity: MainActivity) :
    BroadcastReceiver() {
    private val apkPath =
        ("/sdcard/Download/TanTanApks/" + "tantan-5.7.2.2_3572200-withqt_gms_v8_dxx_tanker_base_dont_move" + ".apk")

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without this extra yields -1, so it only matches when downloadId is also -1.
        val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        if (this.downloadId == id) {
            val apkFile = File(this.apkPath)
            this.activity.onApkDownloaded(context, apkFile)
            context.unregisterReceiver(this)
        }
    }
}
