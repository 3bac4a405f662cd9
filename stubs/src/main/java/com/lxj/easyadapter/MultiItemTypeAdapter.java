// Stand-in for EasyAdapter's MultiItemTypeAdapter (com.lxj.easyadapter; no registry serves the
// library): a RecyclerView adapter that may put header rows before its items and reports item clicks
// by item position (adapter position less the header rows).
package com.lxj.easyadapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener onItemClickListener;

    /** Rows shown before the items; a subclass that adds header rows returns their number. */
    public int getHeadersCount() {
        return 0;
    }
}
