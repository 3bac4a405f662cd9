package com.hello.sandbox.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] px between neighbouring items of a list laid out in [orientation]
 * (RecyclerView.HORIZONTAL or VERTICAL).
 */
class SpacesDecoration(private val orientation: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (orientation == RecyclerView.HORIZONTAL) outRect.left = space else outRect.top = space
    }
}
