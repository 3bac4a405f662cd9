/*
 * Hands out ViewModelProvider factories whose create builds an AppsViewModel over the shared
 * appsRepository, whatever modelClass is asked for.
 */
package injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.drararen.blackboxa.data.AppsRepository
import top.drararen.blackboxa.view.apps.AppsViewModel

object InjectionUtil {

    /** The one repository behind every AppsViewModel. */
    val appsRepository = AppsRepository()

    /**
     * Each call returns a new factory, but every model made by any of them shares appsRepository.
     */
    fun getAppsFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AppsViewModel(appsRepository) as T
            }
        }
    }
}
