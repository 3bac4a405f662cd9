package adapter

import android.view.ViewGroup
import cbfg.rvadapter.RVHolder
import cbfg.rvadapter.RVHolderFactory

/**
 * Holder factory for an RVAdapter whose holders are always made inside a parent list, so the parent
 * group is never null.
 */
abstract class ListHolderFactory : RVHolderFactory() {
    abstract override fun createViewHolder(group: ViewGroup, viewType: Int, item: Any): RVHolder<out Any>
}
