/*
 * Shows schedule items in a RecyclerView adapter, creating view holders through a registry that
 * maps item classes to view types and factories. Every new list from setItems or submitList goes
 * to one coroutine actor, which diffs it outside Main, then swaps items and dispatches updates on
 * Main. Lists queued while a diff runs are collapsed so only the newest is diffed. Each list's
 * done deferred tells its caller whether that list was applied or skipped.
 */
package schedule.session.list

import action3.Action2
import actions.menu.ActionViewProvider
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.schedule3.ScheduleConfig
import app.ui.ListAdapter
import calendar.PositionDataViewModel
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Maybe
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withContext
import schedule.ScheduleItem
import schedule.SchedulePageModel
import java.util.Deque
import java.util.LinkedList

open class ScheduleAdapter(
  private val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
  private val config: ScheduleConfig,
  private val actionViewRecycler: ActionViewProvider,
  private val onItemSelected: ((Action2) -> Unit)?,
  private val backgroundScope: CoroutineScope,
) : ListAdapter<ScheduleItem>() {

  protected open val dateHelper = DateFormatter(Controller.getAppContext(), config.defaultTimeZone)

  /**
   * A single actor handles lists one at a time, so two diffs never overlap and an older list can't
   * overwrite a newer one.
   */
  protected open val diffChannel: SendChannel<ItemsState> = backgroundScope.actor {
    // collects the given state plus every state already queued, most recent first
    fun flattenHolders(itemsState: ItemsState): Deque<ItemsState> {
      val result: Deque<ItemsState> = LinkedList()
      result.push(itemsState)
      while (!channel.isEmpty) {
        result.push(channel.tryReceive().getOrNull() ?: break)
      }
      return result
    }

    for (itemsState in channel) {
      val newHolders = flattenHolders(itemsState)
      val newItemsState = newHolders.peek() ?: continue

      val newItems = newItemsState.items
      // items is read on Main, where it is also replaced below, so the old list is what the
      // adapter last dispatched.
      val oldItems = withContext(Dispatchers.Main) { items }
      // The diff runs in the actor's context rather than on Main.
      val diffResult = DiffUtil.calculateDiff(createDiffCallback(oldItems, newItems))

      withContext(Dispatchers.Main) {
        // items must change before dispatching, so the callbacks DiffUtil triggers bind against
        // the new list.
        items = newItems
        diffResult.dispatchUpdatesTo(this@ScheduleAdapter)
      }

      // if multiple setItems calls were flattened into new holder, only notify the last one successfully processed
      newItemsState.done.complete(true)
      // The newest state is already completed with true, so complete(false) has no effect on it;
      // every older, skipped state gets false.
      for (itemsStateFlattened in newHolders.toList()) {
        itemsStateFlattened.done.complete(false)
      }
    }
  }

  override fun onBindViewHolder(holder: app.ui.ItemViewHolder<ScheduleItem>, position: Int) {
    holder.bind(items[position])
  }

  override fun onBindViewHolder(holder: app.ui.ItemViewHolder<ScheduleItem>, position: Int, payloads: List<Any>) {
    // Partial binds are used only for this package's holders with a non-empty payload list;
    // everything else takes the full rebind in super.
    if (holder is ItemViewHolder<ScheduleItem> && payloads.isNotEmpty()) {
      holder.bindWithPayloads(items[position], payloads)
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ScheduleItem> {
    // The view type is an index into the registry, and the factory's holder is cast to
    // ItemViewHolder<ScheduleItem>.
    return viewHolderFactoryRegistry.getFactoryForViewType(viewType)
      .createViewHolder(
        parent,
        dateHelper,
        actionViewRecycler,
        onItemSelected,
        backgroundScope
      ) as ItemViewHolder<ScheduleItem>
  }

  override fun getItemViewType(position: Int): Int {
    // Looks up the item's exact runtime class, so a subclass that isn't registered itself throws.
    return viewHolderFactoryRegistry.getViewType(items[position]::class)
  }

  override fun submitList(list: List<ScheduleItem>): Completable {
    // Errors are dropped, and the Completable completes whether the list was applied or
    // superseded.
    return setItems(list, null).onErrorComplete().ignoreElement()
  }

  override fun createDiffCallback(
    oldList: List<ScheduleItem>,
    newList: List<ScheduleItem>
  ): DiffUtil.Callback = DiffCallback(
    oldList,
    newList
  )

  open fun getItem(position: Int): ScheduleItem? {
    // Returns null rather than throwing for an out-of-range position.
    return items.getOrNull(position)
  }

  /**
   * Emits vm only when this list was diffed and applied; completes empty when a newer list
   * superseded it, when vm is null, or on error.
   */
  fun setItems(list: List<ScheduleItem>, vm: PositionDataViewModel?): Maybe<PositionDataViewModel> {
    return rxMaybe {
      val state = ItemsState(list)
      // handed on even when the caller stops waiting (a pager's refresh takes the first page's result)
      withContext(NonCancellable) { diffChannel.send(state) }
      if (state.done.await())
        vm
      else
        null
    }.onErrorComplete()
  }

  protected open class DiffCallback(oldList: List<ScheduleItem>, newList: List<ScheduleItem>)
    : ListAdapter.DiffCallback<ScheduleItem>(oldList, newList) {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      val oldItem = oldItems[oldItemPosition]
      val newItem = newItems[newItemPosition]
      // Items of different classes never match, even with equal keys, so DiffUtil treats them as a
      // removal plus an insertion.
      return oldItem.javaClass == newItem.javaClass && oldItem.key == newItem.key
    }
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
      val oldItem = oldItems[oldItemPosition]
      val newItem = newItems[newItemPosition]
      return if (oldItem is SchedulePageModel
        && newItem is SchedulePageModel) {
        // A non-null payload reaches bindWithPayloads through the three-argument onBindViewHolder.
        oldItem.getChanges(newItem)
      } else {
        super.getChangePayload(oldItemPosition, newItemPosition)
      }
    }
  }

  /**
   * The actor completes done with true if this list was applied, or false if a newer one replaced
   * it first.
   */
  protected class ItemsState(val items: List<ScheduleItem>) {
    val done = CompletableDeferred<Boolean>()
  }
}
