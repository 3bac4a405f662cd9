/*
 * A ViewPager that ignores user swipes. Both touch hooks return false, so pages change only
 * through code, and the one-argument setCurrentItem jumps to the page without animation.
 */
package com.hello.sandbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    constructor(context: Context, set: AttributeSet?) : super(context, set)

    constructor(context: Context) : super(context)

    /**
     * Returning false means the pager never claims a drag, so touch events stay with its child
     * views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, smoothScroll)
    }
}
