/*
 * Lists the apps installed in the sandbox for user 0 so that their location can be faked, and
 * narrows the list by a search text. onCreate loads the apps into apps off the main thread.
 * filterList then rebuilds the list adapter from apps, and the search listener calls it again as
 * the text changes.
 */
package top.drararen.blackboxa.view.fake

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.model.FakeLocationBean
import app.search.fake.FakeManagerSearchListener
import com.hello.sandbox.SandBoxCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.drararen.blackboxa.databinding.ActivityFakeManagerBinding

/**
 * The sandbox apps of user 0 whose location can be faked, filtered by the search text.
 */
class FakeManagerActivity : AppCompatActivity() {

    private val binding by lazy { ActivityFakeManagerBinding.inflate(layoutInflater) }

    /**
     * Written only on the main thread once loading ends; until then filterList has nothing to
     * show.
     */
    private var apps: List<FakeLocationBean> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.searchView.setOnQueryTextListener(FakeManagerSearchListener(this))
        lifecycleScope.launch(Dispatchers.IO) {
            val packageManager = SandBoxCore.getPackageManager()
            // Uses user 0 and flags 0; label and icon are read through the sandbox's package
            // manager.
            val list = SandBoxCore.get().getInstalledApplications(0, 0).map {
                FakeLocationBean(0, it.loadLabel(packageManager).toString(), it.loadIcon(packageManager), it.packageName, 0, null)
            }
            // Back on the main thread, where apps is read and the adapter is set.
            withContext(Dispatchers.Main) {
                apps = list
                filterList(this@FakeManagerActivity, "")
            }
        }
    }

    companion object {
        /** Shows the apps whose name or package contains the text. */
        fun filterList(activity: FakeManagerActivity, text: String) {
            // Case-insensitive match on name or package: "MAP" keeps package "a.maps", and empty
            // text keeps every app.
            val shown = activity.apps.filter {
                it.name.contains(text, ignoreCase = true) || it.packageName.contains(text, ignoreCase = true)
            }
            activity.binding.list.adapter =
                ArrayAdapter(activity, android.R.layout.simple_list_item_1, shown.map { it.name })
        }
    }
}
