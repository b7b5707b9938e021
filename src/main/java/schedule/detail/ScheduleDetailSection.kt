/*
 * Shows one schedule event inside a details screen, as a time or location line, a status view and
 * a row of actions. createContentView inflates the layout and wires the action row. onStart then
 * calls loadSession, which resolves the event's stored object type, maps the event to a session
 * with the binder that type selects, and runs it through the session repository and scheduleItems
 * transformers. Only the item whose identifier matches the event reaches bindSession. Most
 * collaborators are lazies over the app component, so they are built on first access.
 */
package schedule.detail

import io.reactivex.schedulers.Schedulers
import android.database.Cursor
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.coroutineScope
import actions.menu.ActionInvocationProcessor
import actions.menu.ActionRowPresenter
import actions.menu.ActionViewProvider
import action2.ActionRegistryHolder
import schedule.model.Session
import app.view.binding.SessionStatusBinder
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import app.extensions.getComponent
import app.schedule3.ScheduleConfig
import app.util2.fromEpochMillis
import schedule.session.list.DateFormatter
import schedule2.NamedScheduleItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.reactive.awaitFirst
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import app.schedule4.SessionMapper as BreakItemBinder
import app.schedule4.DaySessionMapper as FreeItemBinder
import app.schedule4.ScheduleItemTypes
import app.schedule4.SessionMapper2 as SessionItemBinder
import app.schedule.AppComponent
import schedule.R
import app.schedule.ScheduleScreenComponent
import app.ui.details.LifecycleHooks
import app.ui.details.ScreenHost
import app.sections.DetailsSection
import schedule.DaySectionViewModel
import schedule.EmptySchedule
import schedule.SchedulePageModel
import actions.integration.domain.ActionsUseCase

open class ScheduleDetailSection(
    sectionInfo: Cursor,
    view: ScreenHost,
    dataObject: DataObject,
    protected val actionComponent: ActionRegistryHolder,
    protected val scheduleAppComponent: AppComponent,
    protected val scheduleScreenComponent: ScheduleScreenComponent
) : DetailsSection(sectionInfo, view, dataObject), LifecycleHooks {

    /**
     * These views are assigned only in createContentView, so bindSession and bindTimeText must not
     * run earlier; onStart checks actionViewRow.isInitialized for this reason.
     */
    protected lateinit var time: TextView
    protected lateinit var actionViewRow: ActionViewRow
    protected lateinit var actionDivider: View
    protected lateinit var sessionStatusViewBinding: SessionStatusBinder

    /**
     * Assigned in init, using the default time zone read from the AppComponent that ProductCore
     * returns, not from the constructor's scheduleAppComponent.
     */
    private val timeFormatter: DateFormatter
    /**
     * The non-null assertion throws on first access of scheduleConfig if the component has no
     * config.
     */
    private val presenterLazy =
        lazy { scheduleAppComponent.scheduleConfig!! }
    private val scheduleItemsLazy =
        lazy { scheduleAppComponent.sessionLoader }
    /**
     * The activity lambda is evaluated each time the processor calls it, not captured once, so it
     * may yield null once the section is detached.
     */
    private val actionHandlerLazy =
        lazy { ActionInvocationProcessor(actionComponent, scheduleItems) { getActivityOrNull() } }
    /**
     * Each binder is built at most once per section and shares the same scheduleConfig.
     */
    private val sessionItemBinderLazy =
        lazy { SessionItemBinder(scheduleConfig) }
    private val freeItemBinderLazy =
        lazy { FreeItemBinder(scheduleConfig) }
    private val breakItemBinderLazy =
        lazy { BreakItemBinder(scheduleConfig) }

    protected val scheduleConfig: ScheduleConfig by presenterLazy

    protected val scheduleItems: ActionsUseCase<NamedScheduleItem> by scheduleItemsLazy
    protected val actionHandler: ActionInvocationProcessor by actionHandlerLazy

    fun getFreeItemBinder(): FreeItemBinder = freeItemBinderLazy.value
    fun getBreakItemBinder(): BreakItemBinder = breakItemBinderLazy.value
    fun getSessionItemBinder(): SessionItemBinder = sessionItemBinderLazy.value

    init {
        timeFormatter = DateFormatter(
            context,
            ProductCore.getInstance().getComponent(AppComponent::class).scheduleConfig!!.getDefaultTimeZone()
        )
    }

    /**
     * The fields map is cast unchecked to Map<String, Any>?, so wrong value types only surface
     * inside the status binder.
     */
    protected fun bindSession(session: SchedulePageModel) {
        bindTimeText(session)
        sessionStatusViewBinding.bind(session.getFields() as Map<String, Any>?)
        actionViewRow.setActions(session.getProperties())
    }

    override fun createContentView(parent: ViewGroup): View {
        val contentView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.section_schedule_detail, parent, false)

        contentView.elevation = 0f
        time = contentView.findViewById(R.id.tv_session_time)
        // Text size is set after the text appearance so the pixel dimension overrides whatever
        // size the style carries.
        time.setTextAppearance(R.style.ScheduleDetailTimeText)
        time.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            time.getResources().getDimension(R.dimen.schedule_detail_time_text_size)
        )
        actionViewRow = contentView.findViewById(R.id.avr_action_container)
        actionDivider = contentView.findViewById(R.id.divider_action_container)

        // Action views come from the registry held by actionComponent, and clicks go straight to
        // actionHandler.invokeAction.
        actionViewRow.recycler = ActionViewProvider(actionComponent.getRegistry())
        actionViewRow.actionOnClick = actionHandler::invokeAction

        // The non-null assertion throws while the view is being created if no action layout
        // provider is set.
        val layouts = scheduleAppComponent.actionLayoutProvider!!.getLayoutConfig()
        val listener = ActionRowPresenter(layouts.primaryActions, layouts.secondaryActions)
        // True hides the row with GONE but the divider only with INVISIBLE, so the divider keeps
        // its space; false shows both.
        listener.visibilityListener = fun(visibility: Boolean) {
            if (visibility) {
                actionViewRow.setVisibility(View.GONE)
                actionDivider.setVisibility(View.INVISIBLE)
            } else {
                actionViewRow.setVisibility(View.VISIBLE)
                actionDivider.setVisibility(View.VISIBLE)
            }
        }
        actionViewRow.layoutManager = listener

        sessionStatusViewBinding = SessionStatusBinder()
        sessionStatusViewBinding.bindView(contentView)

        return contentView
    }

    /**
     * Only Event models are loaded, and only after the content view exists, because bindSession
     * writes to the lateinit views.
     */
    override fun onStart() {
        val item = getModel()
        if (item is Event && ::actionViewRow.isInitialized) {
            loadSession(item)
        }
    }

    fun supportsActions(): Boolean = true

    /**
     * A non-null location wins over the time range. Otherwise the formatter returns a pair whose
     * first value is the visible text and whose second is the accessibility description.
     */
    protected fun bindTimeText(item: SchedulePageModel) {
        val timeText: CharSequence?
        val contentDescription: CharSequence?
        if (item.getLocation() != null) {
            timeText = item.getLocation()
            contentDescription = item.getLocation()
        } else {
            val timeDescription =
                timeFormatter.formatTimeRangeWithDate(
                    item.getTime(),
                    item.getStartTime(),
                    item.getEndTime()
                )
            timeText = timeDescription.first
            contentDescription = timeDescription.second
        }
        time.setText(timeText)
        time.setContentDescription(contentDescription)
    }

    /**
     * The serial id string becomes the session id, which loadSession later uses as the key into
     * typeMap.
     */
    protected fun Event.toSessionItem(): Session {
        return Session(
            getSerialId().toString(),
            name(),
            fromEpochMillis(startTimeMillis),
            fromEpochMillis(getEndDate().getTime()),
            timeDisplay = getString3("time_display")
        )
    }

    protected fun loadSession(event: Event) {
        // Without an activity nothing is loaded; the coroutine that follows is tied to that
        // activity's lifecycle and is cancelled with it.
        val currentActivity = getActivityOrNull() ?: return

        currentActivity.lifecycle.coroutineScope.launch {
            val store = scheduleAppComponent.dataStore
            // The store is asked about this one id and only its first emission is awaited. If the
            // map has no entry, a sessionType identifier with the same id stands in, so the later
            // filter still has a target.
            val typeMap = store.fetchItemMap(listOf(event.getSerialId().toString()))!!.awaitFirst()
            val item = typeMap[event.getSerialId().toString()]
                ?: ObjectIdentifier(
                    ScheduleItemTypes.sessionType,
                    event.getSerialId().toString()
                )

            // defer builds the one-session list on subscription. The 100 ms debounce passes an
            // emission only after 100 ms with no newer one. LATEST backpressure keeps just the
            // newest list when collection lags.
            Observable.defer { Observable.just(listOf(event.toSessionItem())) }
                .map { sessions ->
                    sessions.map { session ->
                        // Pick the binder matching the stored object type of the session
                        when (typeMap[session.id]?.objectType) {
                            // privateSessionType goes to the free binder and inviteSessionType to
                            // the break binder. Any other type, or an id missing from typeMap,
                            // falls through to the session binder.
                            ScheduleItemTypes.privateSessionType -> getFreeItemBinder().mapSession(session)
                            ScheduleItemTypes.inviteSessionType -> getBreakItemBinder().mapSession(session)
                            else -> getSessionItemBinder().mapSession(session)
                        }
                    }
                }
                .compose(scheduleAppComponent.sessionRepository)
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(scheduleItems)
                .flatMapIterable { list -> list }
                .filter { scheduleItem -> scheduleItem.getObjectIdentifier() == item }
                .subscribeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .asFlow()
                .mapNotNull { scheduleItem ->
                    val startTime = scheduleItem.timeStart
                    // TBA events get EmptySchedule instead of a day section built from the item's
                    // start time.
                    val timeSection = if (event.isTba) {
                        EmptySchedule
                    } else {
                        DaySectionViewModel(startTime)
                    }
                    // A null result from createScheduleItem is dropped by mapNotNull, and
                    // filterIsInstance then keeps only SchedulePageModel results for bindSession.
                    val repository = scheduleScreenComponent.getSchedulePageMapper()
                    repository.createScheduleItem(scheduleItem, timeSection)
                }
                .filterIsInstance<SchedulePageModel>()
                .flowOn(Dispatchers.IO)
                .collect { session -> bindSession(session) }
        }
    }

    companion object
}
