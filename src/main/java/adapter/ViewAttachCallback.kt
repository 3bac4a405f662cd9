package adapter

import androidx.recyclerview.widget.RecyclerView
import cbfg.rvadapter.OnViewAttachListener

/**
 * Told when a row of an RVAdapter is attached to the window; override what is needed.
 */
open class ViewAttachCallback : OnViewAttachListener {
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    }
}
