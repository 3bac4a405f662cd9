/*
 * Exposes two LiveData lists, home suggestions and search suggestions, and each request method
 * runs its repository call inside launchOnUI, passing along the LiveData it targets. Both
 * profile-owner variants call the same repository method and differ only in their input and target
 * LiveData.
 */
package com.hello.sandbox.ui.home

import androidx.lifecycle.MutableLiveData
import app.model.AppInfo
import com.hello.sandbox.suggest.SuggestAppsRepository
import top.drararen.blackboxa.view.base.BaseViewModel

/**
推荐安装tab的viewModel
 */
class SuggestAppViewModel(private val repo: SuggestAppsRepository) : BaseViewModel() {

    /**
     * 推荐安装的app列表livedata
     */
    val suggestLiveData: MutableLiveData<List<SuggestAppInfo>> = MutableLiveData()
    /**
     * Target for both the plain and the profile-owner search-suggestion requests.
     */
    val searchSuggestLiveData: MutableLiveData<List<SuggestAppInfo>> = MutableLiveData()

    fun getHomeSuggestedAppList() {
        launchOnUI {
            repo.getHomeSuggestedAppList(suggestLiveData)
        }
    }

    fun getProfileOwnerHomeSuggestedAppList(miheInstalledAppInfo : List<AppInfo>) {
        launchOnUI {
            // Reduces the AppInfo list to package names, keeping order and duplicates; an empty
            // input yields an empty list.
            var miheInstalledApp: ArrayList<String> = ArrayList()
            for (appInfo in miheInstalledAppInfo) {
                miheInstalledApp.add(appInfo.packageName)
            }

            repo.getProfileOwnerHomeSuggestedAppList(suggestLiveData, miheInstalledApp)
        }
    }

    fun getProfileOwnerSearchSuggestAppList(miheInstalledApp : List<String>) {
        launchOnUI {
            repo.getProfileOwnerHomeSuggestedAppList(searchSuggestLiveData, miheInstalledApp)
        }
    }

    /**
     * 搜索提示tab的app列表
     */
    fun getSearchSuggestAppList() {
        launchOnUI {
            repo.getSearchSuggestedAppList(searchSuggestLiveData)
        }
    }

    /**
     * 预览推荐和默认的app列表
     */
    fun previewSuggestAndDefaultAppList(isBasicMode: Boolean = false) {
        // No LiveData is passed, so this call updates neither list here.
        launchOnUI {
            repo.previewSuggestAndDefaultAppList(isBasicMode)
        }
    }

}
