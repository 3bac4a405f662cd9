// Stand-in for RVAdapter's RVAdapter (cbfg.rvadapter; no registry serves the library): a
// RecyclerView adapter over a list of items whose holders come from an RVHolderFactory. Item taps and
// long presses go to itemClickListener / itemLongClickListener with the row's view, item and
// position; attached rows go to viewAttachCallback. It keeps no selection.
package cbfg.rvadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class RVAdapter<T> extends RecyclerView.Adapter<RVHolder<?>> {
    private final RVHolderFactory factory;
    /** The items shown; change them through setItems, or notify after changing them here. */
    public final List<T> items = new ArrayList<>();
    public Function3<? super android.view.View, ? super T, ? super Integer, Unit> itemClickListener;
    public Function3<? super android.view.View, ? super T, ? super Integer, Unit> itemLongClickListener;
    public OnViewAttachListener viewAttachCallback;
    /** One sample item per view type, handed to the factory with that type. */
    private final SparseArray<Object> typeSamples = new SparseArray<>();

    public RVAdapter(Context context, RVHolderFactory factory) {
        this.factory = factory;
        factory.context = context;
    }

    public RVAdapter<T> bind(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /** Copies the given items in, after the old ones or in their place. */
    public void setItems(List<? extends T> newItems, boolean clearOld, boolean notify) {
        if (clearOld) {
            items.clear();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int type = item == null ? 0 : item.getClass().getName().hashCode();
        typeSamples.put(type, item);
        return type;
    }

    @NonNull
    @Override
    public RVHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RVHolder<?> holder = factory.createViewHolder(parent, viewType, typeSamples.get(viewType));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.invoke(v, items.get(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemLongClickListener == null || position == RecyclerView.NO_POSITION) {
                return false;
            }
            itemLongClickListener.invoke(v, items.get(position), position);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RVHolder<?> holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RVHolder<?> holder, int position, @NonNull List<Object> payloads) {
        ((RVHolder<T>) holder).setContent(items.get(position), false, payloads.isEmpty() ? null : payloads.get(0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RVHolder<?> holder) {
        super.onViewAttachedToWindow(holder);
        if (viewAttachCallback != null) {
            viewAttachCallback.onViewAttachedToWindow(holder);
        }
    }
}
