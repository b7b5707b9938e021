package app.ui

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Adapter holding an immutable item list that is replaced only after a background diff finishes.
 */
abstract class ListAdapter<VM> : RecyclerView.Adapter<ItemViewHolder<VM>>() {

    abstract class DiffCallback<VM>(
        protected open val oldItems: List<VM>,
        protected open val newItems: List<VM>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        /**
         * Contents match when the items are equal by equals, so data classes compare field by
         * field.
         */
        override fun areContentsTheSame(old: Int, new: Int): Boolean {
            return oldItems[old] == newItems[new]
        }

        /**
         * The whole new item is passed as the payload, so a partial bind can use it directly.
         */
        override fun getChangePayload(old: Int, new: Int): Any? {
            return newItems[new]
        }
    }

    protected open var items: List<VM> = emptyList()

    private var maxScheduledGeneration: Int = 0

    protected abstract fun createDiffCallback(
        oldItems: List<VM>,
        newItems: List<VM>
    ): DiffUtil.Callback

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder<VM>, position: Int) {
        holder.bind(items[position])
    }

    // Diffs the current items against the given list and applies the result to this adapter.
    @SuppressLint("CheckResult")
    open fun submitList(list: List<VM>): Completable {
        // The diff is built from the list held at call time; a second call before this one
        // finishes diffs against the same old list, so only the latest call's result is applied.
        val runGeneration = ++maxScheduledGeneration
        val response = Observable.just(createDiffCallback(items, list))
            .map { DiffUtil.calculateDiff(it) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
        // Items are swapped just before dispatching, so the counts the adapter reports match the
        // diff result when updates are applied.
        response.subscribe { result ->
            if (runGeneration != maxScheduledGeneration) return@subscribe
            items = list
            result.dispatchUpdatesTo(this)
        }
        return response.ignoreElements()
    }
}
