/*
 * Holder base that keeps a view binding and passes each bound item, with that binding, to the
 * subclass's bindView.
 */
package today

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class TodayListItemVH<VB: ViewBinding, T: TodayListItem>(protected val binding: VB) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: TodayListItem) {
        bindView(binding, item)
    }

    abstract fun bindView(binding: VB, item: TodayListItem)
}
