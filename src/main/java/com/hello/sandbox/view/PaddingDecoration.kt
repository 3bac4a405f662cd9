package com.hello.sandbox.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Pads a list laid out in [orientation] (RecyclerView.HORIZONTAL or VERTICAL): [head] px before the
 * first item and [tail] px after the last, so both scroll with the items.
 */
class PaddingDecoration(private val orientation: Int, private val head: Int, private val tail: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val before = if (position == 0) head else 0
        val after = if (position == state.itemCount - 1) tail else 0
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = before
            outRect.right = after
        } else {
            outRect.top = before
            outRect.bottom = after
        }
    }
}
