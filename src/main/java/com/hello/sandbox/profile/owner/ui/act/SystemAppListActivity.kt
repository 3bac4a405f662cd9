package com.hello.sandbox.profile.owner.ui.act

import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.sandbox.profile.owner.utils.Util

/**
 * Lists this profile's launcher apps. A row's button hides a shown app or shows a hidden one,
 * through the profile owner.
 */
class SystemAppListActivity : AppCompatActivity(), ItemClickListen {
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        setContentView(recyclerView)
        loadApplications()
    }

    /**
     * One row per package, even for a package with several launcher activities. The flag is true
     * while the app is shown.
     */
    private fun loadApplications() {
        val applications = Util.getAllLauncherIntentResolversSorted(this)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .map { Pair(it, !Util.isHiddenApplication(this, it.packageName)) }
        recyclerView.adapter = Adapter(applications, this)
    }

    override fun onClick(item: Pair<ApplicationInfo, Boolean>, position: Int) {
        Util.hiddenApplication(this, item.first.packageName, item.second)
        loadApplications()
    }
}
