/*
 * Binds one schedule session row. The holder looks up its child views once and wires the action
 * row to a presenter that shows or hides the divider. It then fills the title, subtitle, time,
 * venue, actions, extra fields and thumbnail from a SchedulePageModel. bind redraws every part,
 * while bindWithPayloads redraws only the parts named by keys in the first payload map. Time and
 * action updates run as coroutines in backgroundScope and switch to the main dispatcher to touch
 * views. The row's tag carries the item id that the click handler sends with navigation.
 */
package schedule.session.list

import app.actions.layout.ActionLayoutConfig
import action3.Action2
import action3.ActionType
import actions.menu.ActionRowPresenter
import actions.menu.ActionViewProvider
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.view.binding.ExtraPhraseBinder
import app.view.binding.ItemBinder
import app.view.binding.SessionStatusBinder
import com.pritelor.actions.integration.view.ActionViewRow
import com.selbero.azimov.model.ThemeResources
import app.util.ReplaceInfoUtil
import com.selbero.azimov.R
import app.util.ImageLoader
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.events.Nav
import schedule.SchedulePageModel
import app.schedule.style.ScheduleStyle
import app.semantics.Semantics
import app.carousel.hide
import app.carousel.show

/**
 * Unless a caller passes its own list, extraDataBinding holds a status binder and a phrase binder
 * built from theme and semantics. Each binder receives the row view in bind and then the item's
 * field map in bindExtraData.
 */
open class SessionViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val actionViewRecycler: ActionViewProvider,
    protected open val onActionClick: ((Action2) -> Unit)?,
    protected open val backgroundScope: CoroutineScope,
    private val semantics: Semantics,
    protected open val theme: ScheduleStyle,
    protected open val actionLayoutConfig: ActionLayoutConfig,
    protected open val extraDataBinding:List<ItemBinder> = listOf(SessionStatusBinder(),ExtraPhraseBinder(theme,semantics))
) : ItemViewHolder<SchedulePageModel>(itemView) {

    protected open val sectionRowContainer:LinearLayout = itemView.findViewById(R.id.sessionRowContainer)
    protected open val titleText:TextView = itemView.findViewById(R.id.tv_session_title)
    protected open val subtitleText:TextView = itemView.findViewById(R.id.tv_session_subtitle)
    protected open val timeText:TextView = itemView.findViewById(R.id.tv_session_time)
    protected open val venueText:TextView = itemView.findViewById(R.id.tv_session_venue)
    protected open val locationImage:ImageView = itemView.findViewById(R.id.iv_location)
    protected open val sessionThumbnailImage:ImageView = itemView.findViewById(R.id.iv_session_thumbnail)
    protected open val dividerActionContainer:View = itemView.findViewById(R.id.sessionRowSeparator)
    protected val actionRow:ActionViewRow = itemView.findViewById(R.id.avr_action_container)

    /**
     * Each job holds the last launched update so that a rebind can cancel a pending one. Without
     * this, an older item's time or actions could land on the row after the newer item's were set.
     */
    protected open var timeJob: Job? = null
    protected open var actionsJob: Job? = null

    init {
        itemView.setOnClickListener(this::onItemClick)
        actionRow.recycler = actionViewRecycler
        actionRow.actionOnClick = onActionClick

        // manage action visibility
        val layoutManager = ActionRowPresenter(actionLayoutConfig.primaryActions, actionLayoutConfig.secondaryActions).apply {
            // When the presenter reports the row as empty, the divider and the action row are
            // hidden, and when it reports it as not empty they are shown.
            visibilityListener = fun(isEmpty: Boolean) {
                when (isEmpty) {
                    true -> {
                        // INVISIBLE keeps the divider's space in the layout, while GONE removes
                        // the action row from the layout entirely.
                        dividerActionContainer.visibility = View.INVISIBLE
                        actionRow.visibility = View.GONE
                    }
                    false -> {
                        dividerActionContainer.visibility = View.VISIBLE
                        actionRow.visibility = View.VISIBLE
                    }
                }
            }
        }

        // The presenter is built from the config's primary and secondary action lists and reports
        // emptiness through the listener above.
        actionRow.layoutManager = layoutManager
    }

    private fun onItemClick(v: View) {
        // The tag is the id set at the end of bind. It is null when the item key is not an
        // ObjectIdentifier or the tag is not a String, so the Nav event then carries a null
        // serial.
        ReplaceInfoUtil.post(Nav("/event").apply { serial = v.tag as? String? })
    }

    override fun bind(item: SchedulePageModel) {
        // Each binder gets the row view on every bind, before bindExtraData further down hands it
        // data.
        for (extraData in extraDataBinding) extraData.bindView(this.itemView)
        setTime(item)
        bindTitle(item)
        bindSubtitle(item)
        bindVenue(item)
        setActions(item.getProperties())
        bindExtraData(item.getFields() as Map<String, Any>?)
        bindPicture(item)
        // This is set last and read later by onItemClick.
        itemView.tag = (item.key as? ObjectIdentifier)?.id
    }

    override fun bindWithPayloads(item: SchedulePageModel, payloads: List<Any>) {
        // handle events payloads
        if (payloads.isEmpty()) return
        // Only the first payload is inspected, and a non-map payload returns without redrawing
        // anything. For example, the payload {"venue": x} reruns only bindVenue.
        @Suppress("UNCHECKED_CAST") val payload: Map<String, Any?> = payloads[0] as? Map<String, Any?> ?: return
        if (payload.containsKey("title")) bindTitle(item)
        if (payload.containsKey("subtitle")) bindSubtitle(item)
        // Any of these four keys reruns setTime, and it runs once even if several keys are
        // present.
        if (payload.containsKey("timeStart") ||
            payload.containsKey("timeStop") ||
            payload.containsKey("isTba") ||
            payload.containsKey("timeDisplay")) setTime(item)
        if (payload.containsKey("venue")) bindVenue(item)
        if (payload.containsKey("actions")) setActions(item.getProperties())
        if (payload.containsKey("extraData")) bindExtraData(item.getFields() as Map<String, Any>?)
        if (payload.containsKey("pictureUrl")) bindPicture(item)
    }

    protected open fun setActions(actions: Map<ActionType, Action2>) {
        // Cancelling first means only the most recent action map reaches actionRow.
        actionsJob?.cancel()
        actionsJob = backgroundScope.launch {
            withContext(Dispatchers.Main) {
                actionRow.setActions(actions)
            }
        }
    }

    protected open fun bindExtraData(data: Map<String,Any>?) {
        for (extraData in extraDataBinding) extraData.bind(data)
    }

    protected open fun bindSubtitle(item: SchedulePageModel) {
        if (!item.subtitle.isNullOrEmpty()) {
            subtitleText.apply {
                // The value is applied as a typeface style only when it falls in 0..3 (NORMAL,
                // BOLD, ITALIC, BOLD_ITALIC). For example, 1 makes the subtitle bold. Any other
                // value leaves whatever typeface the view already had, including one from a
                // previously bound item.
                if (theme.dayHighlightColor in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.dayHighlightColor)
                }
                text = item.subtitle
                contentDescription = item.subtitle
                show()
            }
        } else subtitleText.hide()
    }

    private fun setTime(item: SchedulePageModel) {
        timeText.apply {
            // The text is cleared before the coroutine starts so that a recycled row does not show
            // the previous item's time while the job is pending.
            text = null
            contentDescription = null
        }
        timeJob?.cancel()
        timeJob = backgroundScope.launch {
            // This runs on backgroundScope's dispatcher. A string from getLocation takes
            // precedence; otherwise the first element of the pair formatted from the start and end
            // times is shown.
            val timeDisplay = item.getLocation() ?: dateFormatter.formatTimeRange(item.getStartTime(),item.getEndTime()).first
            withContext(Dispatchers.Main) {
            timeText.apply {
                if (theme.dayHighlightColor in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.dayHighlightColor)
                }
                text = timeDisplay
                contentDescription = timeDisplay
            }
        }
        }

    }

    protected open fun bindTitle(item: SchedulePageModel) {
        // A title of only spaces is hidden here, whereas bindSubtitle uses isNullOrEmpty and so
        // shows a subtitle made only of spaces.
        if (item.title.isNullOrBlank().not()) {
            // For a title "Opening", the container description becomes "Opening - Cell".
            sectionRowContainer.contentDescription = item.title + " - Cell"
            titleText.apply {
                if (theme.daySelectorTextColor in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.daySelectorTextColor)
                }
                text = item.title
                contentDescription = item.title
                show()
            }
        } else titleText.hide()
    }

    protected open fun bindVenue(item: SchedulePageModel) {
        // The venue text and the location icon are always shown or hidden together.
        if (!item.getVenue().isNullOrEmpty()) {
            venueText.apply {
                text = item.getVenue()
                show()
            }
            locationImage.show()
        } else {
            venueText.hide()
            locationImage.hide()
        }
    }

    protected open fun bindPicture(item: SchedulePageModel) {
        // Hiding first keeps the thumbnail hidden for items without a label, even on a recycled
        // row. When there is a label, it is passed to ImageLoader as the image source, with a
        // themed placeholder.
        sessionThumbnailImage.hide()
        item.getLabel()?.let {
            sessionThumbnailImage.apply {
                show()
                contentDescription = "${item.title} - Thumbnail"
                (this.background as? GradientDrawable)?.setColor(theme.sessionThumbnailBgColor)
                clipToOutline = true
            }
            ImageLoader.ImageRequest
                .with(sessionThumbnailImage, it)
                .placeholder(ThemeResources.getDrawable("ic_session_thumbnail_placeholder", true))
                .load()
        }
    }
}
