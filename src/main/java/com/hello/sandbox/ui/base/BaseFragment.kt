/*
 * Base class for fragments: it creates ViewModels through a factory that calls the no-argument
 * constructor, and it keeps the host context as a FragmentOwner when the host implements that
 * type. Each lifecycle override calls the superclass first and then reports the event to
 * FragmentTracker.
 */
package com.hello.sandbox.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.immomo.autotracker.android.sdk.MATInstrumented
import tracker.FragmentTracker

open class BaseFragment : Fragment(){

    /**
     * Assigned only in onAttach, and only when the host context implements FragmentOwner;
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentOwner: FragmentOwner

    fun <T : ViewModel?> createViewModel(clazz:Class<T>): T {
        // The provider is scoped to this fragment, so repeated calls with the same class return
        // the cached instance instead of building another one.
        return ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // This needs a public no-argument constructor, so ViewModels that take parameters
                // fail at this call.
                return modelClass.newInstance()
            }
        }).get(clazz)
    }

    override fun onAttach(context: Context) {
        if(context is FragmentOwner){
            fragmentOwner = context
        }
        super.onAttach(context)
    }

    // The overrides below report lifecycle and visibility changes to the auto tracker.
    @MATInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTracker.trackHiddenChanged(this, hidden)
    }

    @MATInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTracker.trackPause(this)
    }

    @MATInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTracker.trackResume(this)
    }

    @MATInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTracker.trackViewCreated(this, view, savedInstanceState)
    }

    @MATInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTracker.trackUserVisibleHint(this, isVisibleToUser)
    }
}
