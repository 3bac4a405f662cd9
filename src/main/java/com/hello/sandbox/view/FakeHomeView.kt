package com.hello.sandbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A cover laid over a screen; a tap on it takes it away and shows what lies beneath.
 */
class FakeHomeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        setOnClickListener { onFakeHomeClick(this, it) }
    }

    companion object {
        @JvmStatic
        fun onFakeHomeClick(fakeHomeView: FakeHomeView, view: View) {
            fakeHomeView.visibility = View.GONE
        }
    }
}
