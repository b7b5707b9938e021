/*
 * Binds one inbox message to its row. The read state toggles the unread marker, the title and
 * description are copied, and the sent time is formatted against the current clock. A tap posts
 * navigation to the rich message screen with the message id.
 */
package push.inbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.events.Nav
import app.res2.ResourceIds
import app.resources.LabelSource
import app.ui.ItemViewHolder
import app.util.ReplaceInfoUtil
import inbox.MessageViewModel

open class PushMessageViewHolder(itemView: View, protected open val sentTimeFormatter: SentTimeFormatter, protected open val theme: LabelSource) : ItemViewHolder<MessageViewModel>(itemView) {
    /**
     * Looked up once per holder; each id must exist in the item layout, because a missing view
     * fails on assignment to the non-null type.
     */
    protected open val unreadIcon: ImageView = itemView.findViewById(ResourceIds.iv_message_unread)
    protected open val titleView: TextView = itemView.findViewById(ResourceIds.tv_message_title)
    protected open val timeView: TextView = itemView.findViewById(ResourceIds.tv_message_time)
    protected open val descriptionView: TextView = itemView.findViewById(ResourceIds.tv_message_description)

    override fun bind(itemViewModel: MessageViewModel) {
        // INVISIBLE, not GONE, keeps the marker's space so read and unread rows line up.
        unreadIcon.visibility = if (itemViewModel.isRead) View.INVISIBLE else View.VISIBLE
        unreadIcon.setColorFilter(theme.labelResId)

        titleView.text = itemViewModel.title
        descriptionView.text = itemViewModel.description
        // Uses the clock at bind time, so the label changes only when the row is bound again.
        val t = sentTimeFormatter.formatSentTime(itemViewModel.timeSent, System.currentTimeMillis())
        timeView.text = t.text
        timeView.contentDescription = t.contentDescription

        // Set on every bind so a recycled row opens the message it now shows.
        itemView.setOnClickListener { openMessage(itemViewModel, it) }
    }

    companion object {
        private fun openMessage(messageViewModel: MessageViewModel, view: View) {
            val nav = Nav("/richpushmessage")
            nav.serial = messageViewModel.id
            ReplaceInfoUtil.post(nav)
        }
    }
}
