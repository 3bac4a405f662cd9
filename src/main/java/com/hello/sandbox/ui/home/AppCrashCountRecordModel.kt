/*
 * Reads a package's stored crash count on a UI-scoped coroutine and publishes it through LiveData,
 * paired with the package name so observers know which app it belongs to.
 */
package com.hello.sandbox.ui.home

import androidx.lifecycle.MutableLiveData
import com.hello.sandbox.util.AppCrashCountRecord
import top.drararen.blackboxa.view.base.BaseViewModel

class AppCrashCountRecordModel : BaseViewModel() {

    val crashCountData = MutableLiveData<Pair<String, Int>>()
    fun getCrashCountByPackageName(packageName: String) {
        launchOnUI {
            crashCountData.postValue(Pair(packageName, AppCrashCountRecord.readCrashCount(packageName)))
        }
    }
}
