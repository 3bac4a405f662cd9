// Stand-in for RVAdapter's RVHolder (cbfg.rvadapter; no registry serves the library): a row holder
// that RVAdapter hands each item to bind.
package cbfg.rvadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RVHolder<T> extends RecyclerView.ViewHolder {
    public RVHolder(View itemView) {
        super(itemView);
    }

    /** isSelected: whether the row is selected; payload: the first payload of a partial update, or null. */
    public abstract void setContent(T item, boolean isSelected, Object payload);
}
