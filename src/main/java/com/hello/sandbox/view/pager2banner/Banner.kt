/*
 * The indicator is refreshed from the pager's page count and current item when a page is selected,
 * when the adapter reports onChanged, and when the adapter or the indicator is set. Auto play is a
 * single runnable, turnPage, that posts itself again after each run. It is posted only while the
 * view is attached, and it is removed on detach and before every repost, so at most one is queued.
 */
package com.hello.sandbox.view.pager2banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Paged banner: the adapter's pages side by side in a ViewPager2, with an optional
 * [IndicatorView] at the bottom. With auto play on, it turns to the next page (after the last, the
 * first) every [AUTO_PLAY_INTERVAL] ms while it is on screen.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager2(context)
    private var indicator: IndicatorView? = null
    private var autoPlay = true
    /**
     * Moves one page on, e.g. from page 2 of 3 to (2 + 1) % 3 = 0. With one page or none it turns
     * nothing but keeps reposting, so pages added later start turning.
     */
    private val turnPage = object : Runnable {
        override fun run() {
            val count = pager.adapter?.itemCount ?: 0
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            postDelayed(this, AUTO_PLAY_INTERVAL)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the dots in step with both swipes and automatic turns.
            override fun onPageSelected(position: Int) = updateIndicator()
        })
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        // The pending turn is dropped and posted again, so the next turn comes a full interval
        // after this call.
        restartAutoPlay()
    }

    fun setIndicator(indicatorView: IndicatorView) {
        // Removes the old indicator so that only one row of dots is shown.
        indicator?.let { removeView(it) }
        indicator = indicatorView
        // 8dp in px, between the dots and the bottom edge.
        val margin = (8 * resources.displayMetrics.density).toInt()
        addView(indicatorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = margin
        })
        updateIndicator()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        pager.adapter = adapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only onChanged (notifyDataSetChanged) refreshes the dots; item-range notifications
            // do not.
            override fun onChanged() = updateIndicator()
        })
        updateIndicator()
    }

    private fun updateIndicator() {
        indicator?.setPages(pager.adapter?.itemCount ?: 0, pager.currentItem)
    }

    private fun restartAutoPlay() {
        removeCallbacks(turnPage)
        // A detached banner queues nothing; onAttachedToWindow calls this again to start turning.
        if (autoPlay && isAttachedToWindow) postDelayed(turnPage, AUTO_PLAY_INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoPlay()
    }

    override fun onDetachedFromWindow() {
        // Stops turning while off screen; reattaching restarts it through restartAutoPlay.
        removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val AUTO_PLAY_INTERVAL = 3000L
    }
}
