package top.drararen.blackboxa.view.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    /**
     * Runs the block in this view model's scope on an IO thread, so blocking sandbox, file and
     * network work stays off the main thread; results go to the screens through postValue. The
     * block is cancelled when the view model is cleared.
     */
    fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { block() }
    }
}
