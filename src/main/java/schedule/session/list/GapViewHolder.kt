/*
 * Shows one free gap in the schedule list: its time range, its length in words, the number of
 * sessions inside it, and an action label. The time range is formatted on backgroundScope and
 * written back on the main thread. Tapping the row sends an AgendaGapActionEvent and navigates to
 * a session list filtered to the gap's start and stop times.
 */
package schedule.session.list

import analyticsevents.AgendaGapActionEvent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.EventTracker
import app.events.Nav
import app.schedule.Dimens
import app.schedule.PluralStrings
import app.schedule.ResourceStrings
import app.schedule.ViewIds
import app.schedule.style.ScheduleStyle
import app.semantics.Semantics
import app.util.ReplaceInfoUtil
import com.selbero.azimov.Controller
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import schedule.ScheduleGapViewModel

open class GapViewHolder(
  itemView: View,
  protected open val dateFormatter: DateFormatter,
  protected open val backgroundScope: CoroutineScope,
  protected open val analyticsTrackUseCase: EventTracker,
  protected open val semantics: Semantics,
  protected open val theme: ScheduleStyle,
  ) : ItemViewHolder<ScheduleGapViewModel>(itemView) {

  protected open val container: ConstraintLayout = itemView.findViewById(ViewIds.cl_gap)
  protected open val timeView: TextView = itemView.findViewById(ViewIds.tv_gap_time)
  protected open val titleView: TextView = itemView.findViewById(ViewIds.tv_gap_title)
  protected open val subtitleView: TextView = itemView.findViewById(ViewIds.tv_gap_subtitle)
  protected open val actionView: TextView = itemView.findViewById(ViewIds.tv_gap_action)
  /**
   * This is the last bound item, which the click listener reads. The analytics event is skipped
   * while it is null.
   */
  private var item: ScheduleGapViewModel? = null
  /**
   * Holds the duration text from bindDuration. It is shown in titleView and sent as the event's
   * gapTitle.
   */
  private var subtitleText : String? = ""
  /**
   * Pending time-range formatting job, cancelled on every rebind.
   */
  protected open var currentJob: Job? = null

  init {
    itemView.setOnClickListener {
      item?.let {
        analyticsTrackUseCase.trackEvent(
          AgendaGapActionEvent(
            it,
            subtitleText,
          )
        )
      }
      ReplaceInfoUtil.post(Nav(buildSessionUri(item)))
    }
  }

  /**
   * The bounds are written as ISO offset date-times, so the sessions screen gets each bound's zone
   * offset.
   */
  private fun buildSessionUri(item: ScheduleGapViewModel?) : Uri {
    val timeStart = item?.timeStart?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    val timeStop = item?.timeStop?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    return Uri.Builder()
      .path("/sessions")
      .appendQueryParameter("title", semantics.agendaGapFilteredListTitle)
      .appendQueryParameter("time_start", timeStart)
      .appendQueryParameter("time_stop", timeStop)
      .build()
  }

  /**
   * Zero sessions gives an empty string, which bindSessionCount turns into no subtitle.
   */
  private fun formatSessionCount(count: Int): String {
    return if (count == 0) {
      ""
    } else {
      val context = Controller.getAppContext()
      context.resources.getQuantityString(PluralStrings.SESSION_COUNT, count, count)
    }
  }

  /**
   * Chooses a template from the total minutes. For 90 minutes, hours is 1 and the remainder 30, so
   * the hours-and-minutes template is used. For 45 minutes, the minutes string fills the hours
   * template. For 0 or any multiple of 60, the hours string is used alone.
   */
  private fun formatDuration(start: ZonedDateTime?, end: ZonedDateTime?): String {
    if (start == null || end == null) return ""
    val hours = ChronoUnit.HOURS.between(start, end).toInt()
    val minutes = ChronoUnit.MINUTES.between(start, end).toInt()

    val resources = Controller.getAppContext().resources
    val hoursStr = resources.getQuantityString(PluralStrings.HOURS, hours, hours)

    return when {
      minutes == 60 -> Controller.getAppContext().getString(ResourceStrings.DURATION_HOURS, hoursStr)
      minutes % 60 == 0 -> Controller.getAppContext().getString(ResourceStrings.DURATION_HOURS, hoursStr)
      minutes < 60 -> {
        val minsStr = resources.getQuantityString(PluralStrings.MINUTES, minutes, minutes)
        Controller.getAppContext().getString(ResourceStrings.DURATION_HOURS, minsStr)
      }
      minutes > 60 -> {
        val remainingMinutes = minutes % 60
        val minsStr = resources.getQuantityString(PluralStrings.MINUTES, remainingMinutes, remainingMinutes)
        Controller.getAppContext().getString(ResourceStrings.DURATION_HOURS_MINUTES, hoursStr, minsStr)
      }
      else -> ""
    }
  }

  protected open fun bindSessionCount(item: ScheduleGapViewModel) {
    // An empty string becomes null, which clears the subtitle.
    subtitleView.text = formatSessionCount(item.sessionCount).ifEmpty { null }
  }

  protected open fun bindDuration(item: ScheduleGapViewModel) {
    // An empty duration becomes null, which clears the title and leaves the event's gapTitle null.
    subtitleText = formatDuration(item.timeStart, item.timeStop).ifEmpty { null }
    titleView.text = subtitleText
  }

  private fun setGapTime(item: ScheduleGapViewModel) {
    // The time is cleared first, so a recycled row never shows the previous gap's time while
    // formatting runs.
    timeView.text = null
    timeView.contentDescription = null
    // Cancelling the earlier job stops a slower result for an old item from overwriting this one.
    currentJob?.cancel()
    currentJob = backgroundScope.launch {
      val (text, contentDescription) = dateFormatter.formatTimeRange(item.timeStart, item.timeStop)
      // Views must be updated on the main thread, so the formatted text is applied there.
      withContext(Dispatchers.Main) {
        timeView.text = text
        timeView.contentDescription = contentDescription
      }
    }
  }

  /**
   * A container background that is not a GradientDrawable keeps its own fill and stroke, but the
   * text colors are still set.
   */
  fun applyTheme() {
    val bg = container.background as? GradientDrawable
    bg?.let {
      it.setColor(theme.dayBgColor)
      it.setStroke(
        Controller.getAppContext().resources.getDimensionPixelOffset(Dimens.GAP_STROKE),
        theme.eventTitleColor
      )
    }
    timeView.setTextColor(theme.eventTimeColor)
    titleView.setTextColor(theme.eventLocationColor)
    subtitleView.setTextColor(theme.eventSubtitleColor)
    actionView.setTextColor(theme.dayLabelColor)
  }

  override fun bind(item: ScheduleGapViewModel) {
    this.item = item
    setGapTime(item)
    bindDuration(item)
    bindSessionCount(item)
    // The tag is the item key only when that key is a String, otherwise null.
    itemView.tag = item.key as? String
    actionView.text = semantics.agendaGapCellActionText
  }
}
