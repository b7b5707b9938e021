/*
 * Builds section header rows for day-section and empty-schedule items. It inflates the section
 * layout and applies the style colours straight away.
 */
package schedule.session.list

import android.view.LayoutInflater
import android.view.ViewGroup
import app.schedule.AppLayouts
import app.schedule.style.ScheduleStyle
import actions.menu.ActionViewProvider
import action3.Action2
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import schedule.DaySectionViewModel
import schedule.EmptySchedule
import schedule.ScheduleItem

class SectionViewHolderFactory(private val theme: ScheduleStyle) : ViewHolderFactory {
    /**
     * Items of these two classes are routed here, and both get the same section holder type.
     */
    override fun getViewModelClasses(): List<KClass<out ScheduleItem>> =
        listOf(DaySectionViewModel::class, EmptySchedule::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewProvider,
        onAction: ((Action2) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ItemViewHolder<out ScheduleItem> {
        // attachToRoot is false because the list attaches the row itself, while passing parent
        // still gives it proper layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(AppLayouts.list_item_section, parent, false)
        // Colours are applied once at creation, because bind only changes the title text.
        return SectionViewHolder(view, dateFormatter, backgroundScope, theme).apply {
            bindColors()
        }
    }
}
