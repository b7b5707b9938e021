/*
 * Turns MessageViewModel items into list rows. Each new row inflates the message item layout and
 * gets a PushMessageViewHolder that shares the adapter's formatter and label source. List changes
 * are diffed with a callback that matches rows by message id.
 */
package push.inbox

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.res2.LayoutRes
import app.resources.LabelSource
import app.ui.ListAdapter
import inbox.MessageViewModel

open class PushMessageAdapter(protected open val sentTimeFormatter: SentTimeFormatter, protected open val theme: LabelSource) : ListAdapter<MessageViewModel>() {
    override fun createDiffCallback(oldList: List<MessageViewModel>, newList: List<MessageViewModel>): DiffUtil.Callback {
        return PushMessageDiffCallback(oldList, newList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushMessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_push_message, parent, false)
        return PushMessageViewHolder(view, sentTimeFormatter, theme)
    }

    protected open class PushMessageDiffCallback(oldList: List<MessageViewModel>, newList: List<MessageViewModel>) : DiffCallback<MessageViewModel>(oldList, newList) {
        /**
         * Row identity rests only on the id, so a message whose title or read state changes is
         * matched to its old row rather than treated as a new one.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem.id == newItem.id
        }
    }
}
