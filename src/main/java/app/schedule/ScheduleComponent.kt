/*
 * Wires the schedule feature's data and UI pieces for a product. Most members are getters that
 * build fresh objects on each access, such as a CatalogRepository over the local database and the
 * current dataSource, which the session sources, loaders and sections draw from. Session sources
 * come from filterProviders, and extra-data loaders come from actionProviders. Both lists hold
 * factories that are invoked anew each time filterInstances or actionInstances is read. Filters
 * are built either as the default all-sessions filter or per requested filter id, and
 * registerFilter publishes them with their texts to the FilterComponent's manager. Values set
 * through registerListener and addFeature reach only objects built after the call.
 */
package app.schedule

import app.actions.layout.ActionLayoutProvider
import app.actions.layout.ScheduleActionLayoutProvider
import action2.ActionRegistryHolder
import action3.Action
import action3.ActionType
import actions.integration.domain.ActionListFetcher
import actions.integration.domain.ActionsUseCase
import actions.integration.domain.ObjectSourceFetcher
import actions.integration.domain.UpdatesFetcher
import lazy.cache.weakLazy
import app.catalog.data.CatalogRepository
import app.catalog.data.CatalogSource
import com.pritelor.core.model.ProductCore
import datasource.ItemSource
import app.extensions.getAppComponent2
import app.filter3.FilterManager as Filter
import filters.FilterComponent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONException
import app.recommendations.SessionRecommendations
import registry.ItemRegistry
import registry.ItemRegistryImpl
import app.schedule3.DefaultScheduleConfig
import app.schedule3.ScheduleConfig
import app.schedule3.SchedulePageProvider
import app.schedule4.ActionFilterTransformer
import app.schedule4.AgendaScheduleView
import app.schedule4.AgendaSettingsProvider
import app.schedule4.AllSessionLoader
import app.schedule4.AuthStatusProvider
import app.schedule4.CombinedScheduleUseCase
import app.schedule4.DayGroupingUseCase
import app.schedule4.DaySessionMapper
import app.schedule4.ExtraDataLoader
import app.schedule4.ExtraDataSessionCombiner
import app.schedule4.FeaturedSessionSource
import scheduledata.FilterSessionsProvider
import app.schedule4.FilteredSessionRepository
import app.schedule4.FreeSessionLoader
import app.schedule4.PageCombiner
import app.schedule4.RepoCategoryMapper
import app.schedule4.RepoCategoryMapperLegacy
import app.schedule4.ScheduleSplitter
import app.schedule4.ScheduleTransformer
import app.schedule4.SessionFilterTransformer
import app.schedule4.SessionGrouper
import app.schedule4.SessionItemsUseCase
import app.schedule4.SessionListTransformer
import app.schedule4.SessionMapper
import app.schedule4.SessionMapper2
import app.schedule4.SessionSearchSource
import app.schedule4.SessionSource
import app.data.schedule.LocalDatabaseSource
import app.data.schedule.SessionDatabaseObservable
import app.filter5.FilterTexts
import app.filter5.PreselectedSessionCategoryFilter
import app.filter5.ScheduleFilterGroup
import schedule2.NamedScheduleItem
import schedule.model.ScheduleFilter
import app.semantics.Semantics
import app.semantics.SemanticsStrings
import app.sessions.SessionFetcher
import app.sessions.SessionItemFetcher
import app.sessions.SessionListConverter
import app.sessions.SessionLoader
import app.sessions.StatusListConverter
import app.sessions.StatusSource
import sponsorship2.SponsorshipComponent

open class ScheduleComponent(
    protected val product: ProductCore
) : AppComponent {

    override fun init() {}

    /**
     * Built once during construction. The lambda queries the ActionRegistryHolder registry each
     * time it is invoked rather than once here, so it reflects the providers present at that
     * moment.
     */
    override val actionLayoutProvider: ActionLayoutProvider =
        ScheduleActionLayoutProvider(
            scheduleConfig = scheduleConfig,
            allActionTypeProvider = {
                product
                    .getAppComponent2(ActionRegistryHolder::class)
                    .getRegistry()
                    .getProviders()
                    .map { it.type }
                    .toSet()
            }
        )

    open val storage: ItemRegistry =
        ItemRegistryImpl()

    /**
     * Always yields an empty set, so allFilterSetProvider returns just the registry's matchers.
     */
    private val filterSetProvider: () -> Set<Action> = {
        emptySet()
    }

    private val filterSource: AgendaSettingsProvider =
        AuthStatusProvider()

    /**
     * Holds factories rather than instances. filterInstances invokes every entry on each read, so
     * each CombinedScheduleUseCase from sessionMapper gets new loaders, and each loader gets its
     * own dataStore repository.
     */
    private val filterProviders: MutableList<() -> SessionSource> =
        mutableListOf(
            {
                AllSessionLoader(
                    repository = dataStore,
                    transformer = SessionMapper2(scheduleConfig)
                )
            },
            {
                SessionItemsUseCase(
                    repository = dataStore,
                    transformer = DaySessionMapper(scheduleConfig)
                )
            },
            {
                FreeSessionLoader(
                    repository = dataStore,
                    transformer = SessionMapper(scheduleConfig)
                )
            }
        )

    /**
     * setFilterProvider appends here, and sessionRepository wraps whatever the list holds at read
     * time. The SessionRecommendations factory reads sessionItemFetcher when invoked, so that
     * value is null until registerListener has run.
     */
    private val actionProviders: MutableList<() -> SessionLoader> =
        mutableListOf(
            {
                ExtraDataLoader(
                    dataExtensions = storage.items,
                    repo = dataStore
                )
            },
            {
                SessionRecommendations(
                    recommendationSource = sessionItemFetcher,
                    featuredSessionsUseCase = dataGateway
                )
            },
        )

    /**
     * Built on first use via weakLazy. The sessionLoader lambda yields a new ActionsUseCase on
     * each invocation because sessionLoader is a getter. refresh and the Schedule tab of
     * createSections both use this filter.
     */
    protected open val defaultAllSessionsFilter: ScheduleFilterGroup by weakLazy {
        ScheduleFilterGroup(
            "SessionFilters",
            FilterSessionsProvider(sessionMapper, sessionRepository, { sessionLoader }),
            createSessionSource(),
            createFilterCache(),
            semantics,
            scheduleConfig
        )
    }

    open var sessionItemFetcher: SessionItemFetcher? = null
        protected set

    open var dataSource: ItemSource? = null
        protected set

    /**
     * Initialized during construction, so its repository takes dataSource as it is then. A later
     * addFeature call affects only repositories built afterwards.
     */
    open val dataGateway: SessionSearchSource =
        FeaturedSessionSource(dataStore)

    /**
     * Unlike actionLayoutProvider's registry, this uses mapNotNull on actionType, so actions
     * without one are dropped before the merge.
     */
    private val allFilterSetProvider: () -> Set<Action> = {
        product
            .getAppComponent2(ActionRegistryHolder::class)
            .getRegistry()
            .getProviders()
            .mapNotNull { it.matcher }
            .toSet()
            .plus(
                filterSetProvider()
            )
    }

    override fun registerListener(
        fetcher: SessionItemFetcher
    ) {
        sessionItemFetcher = fetcher
    }

    override fun addFeature(
        source: ItemSource
    ) {
        dataSource = source
    }

    /**
     * Builds a new list of SessionLoader objects on each read, one per factory, in actionProviders
     * order.
     */
    open val actionInstances: List<SessionLoader>
        get() = actionProviders.map { it.invoke() }

    /**
     * These are the default pages used when there is no filter id. Each read rebuilds the sections
     * through createSections and combines their pages.
     */
    open val emptyFilters: StatusListConverter
        @Throws(JSONException::class)
        get() = PageCombiner(
            SchedulePageProvider(
                scheduleConfig = scheduleConfig,
                allPageUseCaseProvider = {
                    createSections().toSet()
                }
            ).pages
        )

    override val semantics: Semantics
        get() = SemanticsStrings()

    /**
     * Rebuilt on each read. actionTypes holds the type of every registered provider, and the three
     * fetchers share the registry of the same ActionRegistryHolder component.
     */
    override val sessionLoader: ActionsUseCase<NamedScheduleItem>
        get() {
            val actionComponent = product.getAppComponent2(ActionRegistryHolder::class)
            return ActionsUseCase(
                actionTypes = product
                    .getAppComponent2(ActionRegistryHolder::class)
                    .getRegistry()
                    .getProviders()
                    .map { it.type }
                    .toSet(),
                actionDefaultUseCase = ActionListFetcher(actionComponent.registry),
                actionLoadUseCase = ObjectSourceFetcher(actionComponent.registry),
                actionReactiveUseCase = UpdatesFetcher(actionComponent.registry)
            )
        }

    override val agendaSettingsProvider: AgendaSettingsProvider
        get() = filterSource

    override val router: SessionListTransformer
        get() = DayGroupingUseCase()

    /**
     * Invokes all three factories on each read, so the list always has one AllSessionLoader, one
     * SessionItemsUseCase and one FreeSessionLoader, in that order.
     */
    open val filterInstances: List<SessionSource>
        get() = filterProviders.map { it.invoke() }

    // Without a filter id the unfiltered default sections are shown.
    @Throws(JSONException::class)
    override fun createSessionMapper(
        scheduleFilter: ScheduleFilter?
    ): StatusListConverter {
        // Both values are null when scheduleFilter is null. categoryIds may also be null alongside
        // a present filter id, and is then passed on as null.
        val filterId = scheduleFilter?.filterId
        val categories = scheduleFilter?.categoryIds

        // Example: a null filter, or a filterId of "", returns emptyFilters without registering
        // anything.
        if (filterId.isNullOrEmpty()) {
            return emptyFilters
        }

        // The sections are built from the new filter first, and then that same filter object is
        // registered under its own id. The manager therefore hands out the instance these pages
        // use.
        val filter = createFilterState(filterId, categories)

        val sections = createFilterSections(filter)
        registerFilter(filter)

        return PageCombiner(
            SchedulePageProvider(
                scheduleConfig = scheduleConfig,
                allPageUseCaseProvider = { sections.toSet() }
            ).pages
        )
    }

    override val sessionRepository: SessionListConverter
        get() = ExtraDataSessionCombiner(
            extraDataSources = actionInstances
        )

    /**
     * Appends to actionProviders. The factory is then invoked on every later read of
     * actionInstances, so each sessionRepository built afterwards includes its loader.
     */
    override fun setFilterProvider(
        provider: () -> SessionLoader
    ) {
        actionProviders.add(provider)
    }

    /**
     * Rebuilt on each read around fresh filterInstances.
     */
    override val sessionMapper: SessionFetcher
        get() = CombinedScheduleUseCase(
            allTemporalItemUseCases = filterInstances
        )

    override val filteredSessionRepository: FilteredSessionRepository
        get() = FilteredSessionRepository(
            repository = dataStore,
            transformer = SessionMapper2(scheduleConfig)
        )

    protected open fun createSessionSource(): RepoCategoryMapper =
        RepoCategoryMapper(dataStore)

    protected open fun createFilterCache(): RepoCategoryMapperLegacy =
        RepoCategoryMapperLegacy(dataStore)

    /**
     * Returns the function itself. Callers such as createSections invoke it to get the registry
     * matchers as they are at that moment.
     */
    override val selectedIds: () -> Set<Action>
        get() = allFilterSetProvider

    /**
     * Re-registers the default filter under its id. With DefaultFilterManager, this replaces any
     * provider already held for that id.
     */
    override fun refresh() {
        registerFilter(
            defaultAllSessionsFilter
        )
    }

    /**
     * Each read builds a new CatalogRepository with a new database observable from
     * createDatabaseSource. It uses the dataSource set at that moment, which is null before
     * addFeature.
     */
    override val dataStore: CatalogSource
        get() {
            return CatalogRepository(
                localDataSource = LocalDatabaseSource(
                    databaseObservable = createDatabaseSource()
                ),
                localCache = dataSource
            )
        }

    /**
     * A new DefaultScheduleConfig on every read, so objects built from different reads hold
     * different instances.
     */
    override val scheduleConfig: ScheduleConfig
        get() = DefaultScheduleConfig()

    /**
     * observeOn moves downstream delivery of the database onto RxJava's io scheduler.
     */
    protected open fun createDatabaseSource(): Observable<SQLiteDatabase> =
        SessionDatabaseObservable()
            .observeOn(
                Schedulers.io()
            )

    /**
     * Builds two tabs. The Schedule tab filters through defaultAllSessionsFilter and adds the
     * sponsorship presenter. The Agenda tab filters by the matchers from selectedIds, read once
     * when this runs, and splits sessions by scheduleConfig.
     */
    open fun createSections(): List<StatusSource> {
        return listOf(
            ScheduleTransformer(
                title = semantics.tabTitleSchedule,
                filter = SessionFilterTransformer(defaultAllSessionsFilter),
                augmenter = product
                    .getAppComponent2(SponsorshipComponent::class)
                    .createPresenter(),

                grouper = SessionGrouper()
            ),
            AgendaScheduleView(
                title = semantics.tabTitleAgenda,
                filter = ActionFilterTransformer(selectedIds()),
                augmenter = ScheduleSplitter(scheduleConfig),
                grouper = SessionGrouper(),
                authUseCase = agendaSettingsProvider,
                config = scheduleConfig
            )
        )
    }

    /**
     * Builds the same two tabs as createSections. The only difference is that the Schedule tab
     * filters through the given filter instead of the default one.
     */
    private fun createFilterSections(filter: Filter): List<StatusSource> =
        listOf(
            ScheduleTransformer(
                title = semantics.tabTitleSchedule,
                filter = SessionFilterTransformer(filter),
                augmenter = product
                    .getAppComponent2(SponsorshipComponent::class)
                    .createPresenter(),

                grouper = SessionGrouper()
            ),
            AgendaScheduleView(
                title = semantics.tabTitleAgenda,
                filter = ActionFilterTransformer(selectedIds()),
                augmenter = ScheduleSplitter(scheduleConfig),
                grouper = SessionGrouper(),
                authUseCase = agendaSettingsProvider,
                config = scheduleConfig
            )
        )

    private fun createFilterState(
        filterId: String,
        categoryIds: List<String>?,
    ): PreselectedSessionCategoryFilter =
        PreselectedSessionCategoryFilter(
            filterId,

            FilterSessionsProvider(sessionMapper, sessionRepository, { sessionLoader }),

            createSessionSource(),
            createFilterCache(),

            semantics,
            scheduleConfig,

            categoryIds
        )

    /**
     * The provider lambda returns the same filter instance on every lookup. The id is read twice,
     * once for the provider and once for the FilterTexts semantics.
     */
    private fun registerFilter(
        filter: Filter
    ) {
        val manager = product
            .getAppComponent2(FilterComponent::class)
            .manager

        manager.registerProvider(
            filterId = filter.getId()
        ) {
            filter
        }
        manager.registerSemantics(
            filterId = filter.getId(),
            semantics = FilterTexts()
        )
    }

    companion object
}
