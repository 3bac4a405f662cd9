package com.hello.sandbox.profile.owner.ui.view

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.model.AppInfo
import com.hello.sandbox.profile.owner.ui.data.ProfileRepository
import top.drararen.blackboxa.view.base.BaseViewModel

/**
 * Loads the profile space's app list off the main thread and posts it to profileSpaceAppData.
 */
class ProfileViewModel(private val repository: ProfileRepository) : BaseViewModel() {
    val profileSpaceAppData = MutableLiveData<List<AppInfo>>()

    /**
     * The list recorded at the last load, without the recorded packages that are gone. Should the
     * repository throw, nothing is posted and the full load that follows brings the list.
     */
    fun getProfileSpaceAppsForLocal(context: Context) {
        launchOnUI {
            runCatching { repository.getProfileSpaceAppsForLocal(context) }
                .onSuccess { profileSpaceAppData.postValue(it) }
        }
    }

    fun getProfileSpaceApps(context: Context) {
        launchOnUI {
            profileSpaceAppData.postValue(repository.getProfileSpaceApps(context))
        }
    }
}
