package v

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * ListView adapter that inflates a row per view type (reusing the recycled one) and hands it to
 * [adapt] with the row's item.
 */
abstract class RAdapter<T> : BaseAdapter() {

    abstract fun adapt(view: View?, item: T?, viewType: Int, position: Int)

    abstract fun inflate(parent: ViewGroup?, viewType: Int): View?

    abstract override fun getItem(position: Int): T

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val viewType = getItemViewType(position)
        val view = convertView ?: inflate(parent, viewType)
        adapt(view, getItem(position), viewType, position)
        return view
    }
}
