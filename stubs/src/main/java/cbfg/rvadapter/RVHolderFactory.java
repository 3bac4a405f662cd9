// Stand-in for RVAdapter's RVHolderFactory (cbfg.rvadapter; no registry serves the library): makes
// the holder for an item. RVAdapter hands it its context for inflate().
package cbfg.rvadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RVHolderFactory {
    Context context;

    public abstract RVHolder<?> createViewHolder(ViewGroup parent, int viewType, Object item);

    public View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent != null ? parent.getContext() : context).inflate(layoutId, parent, false);
    }
}
