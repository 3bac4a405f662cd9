package top.drararen.blackboxa.view.main

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import injection.InjectionUtil
import java.io.File
import top.drararen.blackboxa.view.apps.AppsViewModel

/**
 * Receives APKs that DownloadCompleteReceiver reports as downloaded and adds them to the sandbox.
 */
class MainActivity : AppCompatActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this, InjectionUtil.getAppsFactory()).get(AppsViewModel::class.java).also {
            it.resultLiveData.observe(this) { result ->
                Toast.makeText(this, result.optString("result"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Installs the APK for user 0, naming the package the archive declares. */
    fun onApkDownloaded(context: Context, apkFile: File) {
        val packageName = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)?.packageName
        viewModel.install(apkFile.absolutePath, 0, false, packageName, apkFile.name, null, null)
    }
}
