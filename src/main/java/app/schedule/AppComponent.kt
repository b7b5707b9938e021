/*
 * Declares the application-level schedule services. ScheduleFeature binds ScheduleComponent to
 * this interface. ScheduleInitializer registers link actions built from its dataStore and
 * semantics, then calls refresh(). ScheduleModule2 passes it to the list view model factory.
 * Members typed as functions, such as selectedIds, produce their value on each call.
 */
package app.schedule

import action3.Action
import actions.integration.domain.ActionsUseCase
import app.actions.layout.ActionLayoutProvider
import app.catalog.data.CatalogSource
import app.modules.BaseComponent
import app.schedule3.ScheduleConfig
import app.schedule4.AgendaSettingsProvider
import app.schedule4.FilteredSessionRepository
import app.schedule4.SessionListTransformer
import app.semantics.Semantics
import app.sessions.SessionFetcher
import app.sessions.SessionItemFetcher
import app.sessions.SessionListConverter
import app.sessions.SessionLoader
import app.sessions.StatusListConverter
import datasource.ItemSource
import org.json.JSONException
import schedule.model.ScheduleFilter
import schedule2.NamedScheduleItem

interface AppComponent : BaseComponent {
  val sessionLoader: ActionsUseCase<NamedScheduleItem>
  val agendaSettingsProvider: AgendaSettingsProvider
  fun setFilterProvider(filterProvider: () -> SessionLoader)

  val router: SessionListTransformer

  @Throws(JSONException::class)
  fun createSessionMapper(filters: ScheduleFilter?): StatusListConverter

  val sessionRepository: SessionListConverter

  val actionLayoutProvider: ActionLayoutProvider?

  fun registerListener(listener: SessionItemFetcher)

  /**
   * Nullable, as is actionLayoutProvider, so callers must handle a missing value.
   */
  val scheduleConfig: ScheduleConfig?

  val semantics: Semantics

  val filteredSessionRepository: FilteredSessionRepository

  val selectedIds: () -> Set<Action>
  fun refresh()

  val dataStore: CatalogSource
  fun addFeature(featureSource: ItemSource)

  val sessionMapper: SessionFetcher
}
