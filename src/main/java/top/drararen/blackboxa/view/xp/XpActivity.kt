package top.drararen.blackboxa.view.xp

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.model.XpModuleInfo
import com.hello.sandbox.profile.owner.ui.frag.ProfileOwnerClickListener
import top.drararen.blackboxa.data.XpRepository
import top.drararen.blackboxa.databinding.ActivityXpBinding

/**
 * The Xposed modules installed in the sandbox. The add button picks a module's APK in ListActivity;
 * a long press on a module removes it.
 */
class XpActivity : AppCompatActivity() {

    private val binding by lazy { ActivityXpBinding.inflate(layoutInflater) }

    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return XpViewModel(XpRepository()) as T
            }
        }).get(XpViewModel::class.java)
    }

    private var modules: List<XpModuleInfo> = emptyList()

    /** Launched by the add button's ProfileOwnerClickListener; the picked APK is installed as a module. */
    @JvmField
    val listLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val source = result.data?.getStringExtra("source")
            if (result.resultCode == RESULT_OK && source != null) {
                viewModel.installModule(source)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.btnAdd.setOnClickListener(ProfileOwnerClickListener(this, 12))
        binding.list.setOnItemLongClickListener { _, _, position, _ ->
            viewModel.unInstallModule(modules[position].packageName)
            true
        }
        viewModel.installedModules.observe(this) {
            modules = it
            binding.list.adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, it.map { module -> "${module.name} ${module.version}" })
        }
        // Every install or removal result is shown and the list read again.
        viewModel.resultLiveData.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            viewModel.getInstalledModule()
        }
        viewModel.getInstalledModule()
    }
}
