/*
 * On each onDrawOver this walks back from the first child's position to the nearest item of
 * pinnedViewType and binds that position into one cached holder made by the list's adapter. It
 * then draws the holder's view at the list's padded top. The top of the next visible header sets a
 * negative offset, which slides the pinned view up. The holder and its bound position last across
 * frames: a new adapter resets both, and the adapter's onChanged clears the position so that the
 * next frame rebinds.
 */
package com.hello.sandbox.view.pinnedsectionitemdecoration

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section at the top of a list drawn at the list's top while its section
 * scrolls under it; the next section's header pushes it out. Headers are the items of view type
 * pinnedViewType, drawn with a holder of the list's own adapter.
 */
class PinnedHeaderItemDecoration private constructor(private val pinnedViewType: Int) : RecyclerView.ItemDecoration() {
    /**
     * Created once per adapter and reused for every pinned position; it is never added to the
     * RecyclerView, only measured, laid out and drawn here.
     */
    private var header: RecyclerView.ViewHolder? = null
    /**
     * Position currently bound into header; NO_POSITION forces a rebind.
     */
    private var headerPosition = RecyclerView.NO_POSITION
    private var observedAdapter: RecyclerView.Adapter<*>? = null

    class Builder(private val pinnedViewType: Int) {
        fun create() = PinnedHeaderItemDecoration(pinnedViewType)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        @Suppress("UNCHECKED_CAST")
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return
        // Child 0 is taken as the top item; with no children nothing is drawn.
        val firstPosition = parent.getChildAt(0)?.let { parent.getChildAdapterPosition(it) } ?: return
        if (firstPosition == RecyclerView.NO_POSITION) return
        var position = firstPosition
        // Scans back one position at a time: with the first child at 7 and headers at 0 and 5 it
        // stops at 5. With no header at or before that position, nothing is pinned.
        while (position >= 0 && adapter.getItemViewType(position) != pinnedViewType) position--
        if (position < 0) return
        val view = bindHeader(parent, adapter, position)
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            // First header child below the pinned position. If its top is 20 and the pinned view
            // is 48 high, offset is -28; once its top reaches 48 or more, offset stays 0.
            if (childPosition > position && adapter.getItemViewType(childPosition) == pinnedViewType) {
                offset = minOf(0, child.top - view.height)
                break
            }
        }
        c.save()
        // Shifts the canvas to the list's padded top-left, because the view was laid out at (0,
        // 0).
        c.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
        view.draw(c)
        c.restore()
    }

    private fun bindHeader(parent: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): View {
        // A new adapter drops the holder from the earlier adapter and registers its own observer.
        if (observedAdapter !== adapter) {
            observedAdapter = adapter
            header = null
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    // Only a full dataset change forces a rebind; item-range notifications keep
                    // the cached binding.
                    headerPosition = RecyclerView.NO_POSITION
                }
            })
        }
        val holder = header ?: adapter.createViewHolder(parent, pinnedViewType).also { header = it }
        val view = holder.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        // Bind, measure and layout run only when the pinned position or the content width changes,
        // not on every frame.
        if (headerPosition != position || view.width != width) {
            adapter.bindViewHolder(holder, position)
            headerPosition = position
            // A fixed positive layout height is measured exactly; MATCH_PARENT and WRAP_CONTENT
            // (negative values) or missing params let the view choose its height.
            val height = view.layoutParams?.height ?: 0
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        return view
    }
}
