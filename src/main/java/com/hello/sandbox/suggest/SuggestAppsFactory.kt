package com.hello.sandbox.suggest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.hello.sandbox.ui.home.SuggestAppViewModel

/**
 * Creates SuggestAppViewModel instances that share one supplied repository, for use with
 * ViewModelProvider.
 */
class SuggestAppsFactory constructor(private val suggestAppsRepository: SuggestAppsRepository) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Builds SuggestAppViewModel whatever modelClass is requested, so the cast holds only for
        // that class.
        @Suppress("UNCHECKED_CAST")
        return SuggestAppViewModel(suggestAppsRepository) as T
    }
}
