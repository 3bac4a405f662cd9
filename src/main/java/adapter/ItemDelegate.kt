/*
 * Contract for one adapter view type: supplies its layout id and binds items, fully or with
 * payloads.
 */
package adapter

import com.lxj.easyadapter.ViewHolder

interface ItemDelegate<T> {

    /**
     * item 的 layoutId
     */
    fun getLayoutId(): Int

    /**
     * 当判定是此条目后绑定数据
     */
    fun bind(holder: ViewHolder, item: T, position: Int)
    fun bindWithPayloads(holder: ViewHolder, item: T, position: Int, payloads: List<Any>)

    fun reset()

}
