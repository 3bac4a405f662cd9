package com.hello.sandbox.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * What a BaseFragment asks of the activity it is attached to.
 */
interface FragmentOwner {

    fun hostActivity(): AppCompatActivity

    /** A loading dialog, with [text] under the spinner when given. */
    fun showLoading(text: String? = null)

    fun hideLoading()
}
