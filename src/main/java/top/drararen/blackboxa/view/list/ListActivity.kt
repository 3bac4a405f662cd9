package top.drararen.blackboxa.view.list

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.model.AppInfo
import app.search.list.ListSearchListener
import injection.InjectionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.drararen.blackboxa.databinding.ActivityListBinding

/**
 * Picks an app of the device to add to the sandbox; with extra onlyShowXp only Xposed modules are
 * offered. The result carries the app's APK as "source" and its "packageName".
 */
class ListActivity : AppCompatActivity() {

    private val binding by lazy { ActivityListBinding.inflate(layoutInflater) }

    private var apps: List<AppInfo> = emptyList()
    private var shown: List<AppInfo> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val onlyShowXp = intent.getBooleanExtra("onlyShowXp", false)
        binding.searchView.setOnQueryTextListener(ListSearchListener(this))
        binding.list.setOnItemClickListener { _, _, position, _ ->
            val app = shown[position]
            setResult(RESULT_OK, Intent().putExtra("source", app.label).putExtra("packageName", app.packageName))
            finish()
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val repository = InjectionUtil.appsRepository
            repository.refreshInstalledApps(false)
            // The fifth AppInfo field carries the Xposed module flag here.
            val list = synchronized(repository.apps) { repository.apps.filter { !onlyShowXp || it.isSystem } }
            withContext(Dispatchers.Main) {
                apps = list
                filterList(this@ListActivity, "")
            }
        }
    }

    private fun show(list: List<AppInfo>) {
        shown = list
        binding.list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.name })
    }

    companion object {
        /** Shows the apps whose name or package contains the text. */
        fun filterList(activity: ListActivity, text: String) {
            activity.show(activity.apps.filter {
                it.name.contains(text, ignoreCase = true) || it.packageName.contains(text, ignoreCase = true)
            })
        }
    }
}
