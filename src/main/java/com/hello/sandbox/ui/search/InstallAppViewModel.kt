/*
 * Stores the installed-app list as a JSON string in shared preferences and reads it back into
 * appsLiveData. saveInstalledList writes under KEY_SP_INSTALL_APPLIST, and getInstalledList reads
 * that key inside launchOnUI, so it only sees what an earlier save stored.
 */
package com.hello.sandbox.ui.search

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hello.sandbox.network.gson.GsonUtils
import com.hello.sandbox.util.SharedPrefUtils

import top.drararen.blackboxa.app.App
import top.drararen.blackboxa.bean.InstalledAppBean
import top.drararen.blackboxa.view.base.BaseViewModel

class InstallAppViewModel : BaseViewModel() {
    val  appsLiveData = MutableLiveData<List<InstalledAppBean>>()


    fun saveInstalledList(list: List<InstalledAppBean>) {
        var json = Gson().toJson(list)
        SharedPrefUtils.saveData(App.app, KEY_SP_INSTALL_APPLIST, json)


    }

    fun getInstalledList() {

        launchOnUI {
            val json = SharedPrefUtils.getStringData(App.app, KEY_SP_INSTALL_APPLIST)
            if (!TextUtils.isEmpty(json)) {
                val list =
                    GsonUtils.getDataList<InstalledAppBean>(json,
                        object : TypeToken<List<InstalledAppBean>>() {}.type)
                appsLiveData.postValue(list)
            } else {
                // An empty or missing string posts null, not an empty list, so observers must
                // handle null.
                appsLiveData.postValue(null)
            }
        }
    }

    companion object {
        const val KEY_SP_INSTALL_APPLIST = "install_applist"
    }
}
