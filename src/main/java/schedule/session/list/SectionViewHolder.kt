/*
 * Shows a section header row in the schedule list. The gradient background and title colours come
 * from the style, and the item's time is formatted off the main thread before it is shown in the
 * title. The factory calls bindColors when it creates the holder. bind can run many times as the
 * row is reused, so each call cancels the previous formatting job before starting a new one.
 */
package schedule.session.list

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.drawable.ShapeUtils
import app.schedule.ViewIds
import app.schedule.style.ScheduleStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import schedule.ScheduleTimeItem

open class SectionViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val theme: ScheduleStyle
) : ItemViewHolder<ScheduleTimeItem>(itemView) {

    protected open val container: FrameLayout = itemView.findViewById(ViewIds.fl_section)
    protected open val titleView: TextView = itemView.findViewById(ViewIds.tv_section_title)
    /**
     * The formatting coroutine for the item bound most recently. It is kept so the next bind can
     * cancel it.
     */
    private var job : Job?= null

    // Tints the section background gradient and title with the theme colours.
    fun bindColors() {
        (container.background as? GradientDrawable)?.let { drawable ->
            drawable.colors = intArrayOf(theme.sectionHeaderColor, theme.sessionBgColor)
            ShapeUtils.setGradientAngle(drawable, theme.sectionHeaderGradientAngle)
        }
        titleView.setTextColor(theme.sectionHeaderTextColor)
    }

    override fun bind(item: ScheduleTimeItem) {
        // Clearing the text first stops a reused row from showing the previous item's time while
        // formatting is still running.
        titleView.text = null
        titleView.contentDescription = null
        // Cancelling before launching stops an older job from finishing late and overwriting the
        // newer item's title.
        job?.cancel()
        job = backgroundScope.launch {
            val (time, accessibilityTime) = dateFormatter.formatDate(item.time)
            // formatDate runs on the background scope's dispatcher, but view properties must be
            // set on the main thread.
            withContext(Dispatchers.Main) {
                titleView.text = time
                titleView.contentDescription = accessibilityTime
            }
        }
    }
}
