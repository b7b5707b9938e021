/*
 * Creates gap row holders for DefaultScheduleGapViewModel items. It combines the semantics, style
 * and event tracker given at construction with the formatter and background scope passed to each
 * call. The action provider and action callback go unused. Theme colors are applied once, when the
 * holder is created, rather than on every bind.
 */
package schedule.session.list

import action3.Action2
import actions.menu.ActionViewProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import app.analytics2.EventTracker
import app.schedule.AppLayouts
import app.schedule.style.ScheduleStyle
import app.semantics.Semantics
import kotlinx.coroutines.CoroutineScope
import schedule.DefaultScheduleGapViewModel
import schedule.ScheduleItem
import kotlin.reflect.KClass

class GapViewHolderFactory(
  private val semantics : Semantics,
  private val theme : ScheduleStyle,
  private val analyticsTrackUseCase: EventTracker,
  ) : ViewHolderFactory {

  override fun createViewHolder(
    parent: ViewGroup,
    dateFormatter: DateFormatter,
    actionViewRecycler : ActionViewProvider,
    onAction : ((Action2) -> Unit)?,
    backgroundScope: CoroutineScope,
  ): ItemViewHolder<out ScheduleItem> {
    val view = LayoutInflater.from(parent.context).inflate(AppLayouts.GAP, parent, false)
    return GapViewHolder(
      view,
      dateFormatter,
      backgroundScope,
      analyticsTrackUseCase,
      semantics,
      theme)
      .apply { applyTheme() }
  }

  override fun getViewModelClasses(): List<KClass<out ScheduleItem>> = listOf(DefaultScheduleGapViewModel::class)
}
