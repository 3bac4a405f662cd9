// Part of the RVAdapter stand-in (cbfg.rvadapter; no registry serves the library): told when one of
// the adapter's rows is attached to the window.
package cbfg.rvadapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OnViewAttachListener {
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);
}
