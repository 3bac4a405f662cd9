package com.hello.sandbox.view

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] px (2dp by default) between the cells of a grid: the same gap between
 * columns, between rows and at the grid's sides. Items spanning the whole row get no gaps.
 */
class GridSpacesDecoration(private val space: Int = (2 * Resources.getSystem().displayMetrics.density).toInt()) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = manager.spanCount
        if (params.spanSize >= spanCount) return
        val column = params.spanIndex
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        outRect.bottom = space
    }
}
