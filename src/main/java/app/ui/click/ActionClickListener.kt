/*
 * Dispatches a view click by actionId and casts the untyped payload and host to what each handler
 * expects. Id 1 goes to the orientation switch handler, and id 2 forwards an adapter item click.
 * Id 0 and every other id call BaseAct.onActionClick. If the payload or host has the wrong type,
 * the cast throws ClassCastException only when the view is clicked.
 */
package app.ui.click

import android.view.View
import app.track.ViewClickTracker

class ActionClickListener : View.OnClickListener {
    val payload: Any
    val host: Any
    val actionId: Int
    
    /**
     * No type check happens here, so a mismatch with actionId only shows up later, inside onClick.
     */
    constructor(payload: Any, host: Any, actionId: Int) {
        this.payload = payload
        this.host = host
        this.actionId = actionId
    }
    
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (this.actionId) {
            0 -> {
                com.hello.sandbox.ui.base.BaseAct.onActionClick(this.payload as () -> Unit, this.host as com.hello.sandbox.ui.base.BaseAct, view)
            }
            1 -> {
                com.hello.sandbox.ui.screen.ScreenOrientationActivity.onSwitchClick(this.payload as kotlin.jvm.internal.Ref.BooleanRef, this.host as com.hello.sandbox.ui.screen.ScreenOrientationActivity, view)
            }
            2 -> {
                // For id 2, the payload is the adapter and the host is its ViewHolder.
                var adapter = this.payload as com.lxj.easyadapter.MultiItemTypeAdapter<*>
                var holder = this.host as com.lxj.easyadapter.ViewHolder
                // The click is tracked even when no item-click listener is set.
                ViewClickTracker.trackClick(view)
                if (adapter.onItemClickListener != null) {
                    // For example, adapter position 5 with one header row passes 4.
                    var layoutPosition = holder.getAdapterPosition() - adapter.headersCount
                    adapter.onItemClickListener!!.onItemClick(layoutPosition)
                }
            }
            else -> {
                com.hello.sandbox.ui.base.BaseAct.onActionClick(this.payload as () -> Unit, this.host as com.hello.sandbox.ui.base.BaseAct, view)
            }
        }
    }
}
