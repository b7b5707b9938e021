package feature.today.ui

import action2.ActionRegistryHolder
import actions.menu.ActionViewProvider
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.actions.layout.ActionLayoutConfig
import app.extensions.defaultInstance
import app.extensions.getAppComponent
import app.extensions.getScreenComponent
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.schedule.AppComponent
import app.schedule.ScheduleScreenComponent
import app.today.EventbaseTodayImageStore
import app.today.TodayImageLoaderFactory
import app.today.TodayImageSource
import app.today2.CurrentTimeSource
import app.today2.TodayCarouselSessionsUseCase
import app.today2.TodayCarouselUseCase
import app.today2.TodayGreetingUseCase
import app.today2.TodaySemantics
import app.today2.TodaySessionListUseCase
import coil.ImageLoader
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.today.view.ScreenAction
import app.features.ComponentHolder
import lazy.cache.weakLazy
import schedule.session.list.DateFormatter
import schedule2.NamedScheduleItem
import today.TodayFragment
import today.TodayListAdapter
import today.TodayListItem
import today.TodayListItemVH
import today.TodayListMapper
import today.TodayScheduleFactory
import today.TodayViewModel

/**
 * The APP/PRODUCT component that handles the lookup for various Today Classes.
 *
 * This represents the dependencies that are necessary in order for the primary
 * fragment for Today to function.
 */
open class TodayComponent(
    protected val context: Context,
    protected val product: ProductCore
) : ComponentHolder {

    /**
     * The mapping of page types to a view providers.
     */
    private val pageBuilders: MutableMap<ObjectType, (DateFormatter, NamedScheduleItem) -> TodayListItem> =
        mutableMapOf()

    /**
     * The mapping of object types to view holder builders.
     */
    private val viewFactories: MutableMap<Class<TodayListItem>, (ViewGroup, ActionViewProvider, ActionLayoutConfig, (ScreenAction) -> Unit) -> TodayListItemVH<*, *>> =
        mutableMapOf()


    /**
     * The current time source.
     */
    protected val currentTimeFlow by weakLazy { CurrentTimeSource(context) }


    /**
     * The instantiated image loader.
     */
    open val imageLoader: ImageLoader by weakLazy { TodayImageLoaderFactory(context, product.getAppComponent<AppInfoProvider>()).createImageLoader() }

    /**
     * Lazy load the today image store.
     */
    open val todayImageStore: TodayImageSource by weakLazy {
        // Built from a fresh TodayConfig from createConfig(), so overriding createConfig changes
        // the service base url this store uses.
        EventbaseTodayImageStore(context, createConfig(), product.getAppComponent<AppInfoProvider>())
    }

    /**
     * The view model factory used for construction of library provided view models.
     */
    open fun createViewModelFactory(): ViewModelProvider.Factory {
        // Only TodayViewModel is supported; any other class throws, so new library view models
        // need a branch here.
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return when (modelClass) {
                    // Every create call builds a new set of use cases and mappers; nothing here is
                    // shared between view model instances except the weakLazy image store and time
                    // source.
                    TodayViewModel::class.java -> TodayViewModel(
                        authUseCase = product.getAppComponent<AppComponent>().agendaSettingsProvider,
                        greetingUseCase = createGreetingUseCase(),
                        carouselUseCase = createCarouselUseCase(),
                        carouselTransformer = createListMapper(),
                        listUseCase = createFeedUseCase(),
                        listTransformer = createScheduleFactory(),
                        actionRegistry = product.getAppComponent<ActionRegistryHolder>().registry,
                        actionInvocationUseCase = product.getAppComponent<ActionRegistryHolder>().createDialogFactory(),
                        actionUseCaseProvider = { product.getAppComponent<AppComponent>().sessionLoader }
                    ) as T
                    else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
                }
            }
        }
    }

    /**
     * The TODAY data source.
     */
    open fun createSemantics(): TodaySemantics {
        // A new TodaySemantics per call, so the feed, carousel and greeting each get their own
        // instance rather than a shared one.
        return TodaySemantics()
    }

    /**
     * The card binder, used to generate card instances.
     */
    open fun createCardBinder(onClick: (ScreenAction) -> Unit): TodayListAdapter = TodayListAdapter(
        actionViewRecycler = ActionViewProvider(defaultInstance().getAppComponent<ActionRegistryHolder>().registry),
        actionLayoutConfig = defaultInstance().getAppComponent<AppComponent>().actionLayoutProvider!!.getLayoutConfig(),
        onClick = onClick,
        transformerMap = viewFactories
    )

    /**
     * The mapper used for paged list items.
     */
    open fun createScheduleFactory(): TodayScheduleFactory = TodayScheduleFactory(
        delegate = product.getScreenComponent<ScheduleScreenComponent>().getSchedulePageMapper(),
        scheduleSemantics = product.getAppComponent<AppComponent>().semantics,
        config = product.getAppComponent<AppComponent>().scheduleConfig!!
    )

    /**
     * The repository source.
     */
    open fun createCarouselSessionsUseCase(): TodayCarouselSessionsUseCase = TodayCarouselSessionsUseCase(
        allTemporalItemsUseCase = product.getAppComponent<AppComponent>().sessionMapper,
        extraDataUseCase = product.getAppComponent<AppComponent>().sessionRepository,
        actionActivePredicates = product.getAppComponent<AppComponent>().selectedIds,
        currentTimeFlow = currentTimeFlow
    )

    /**
     * The instantiated path router, used to map paths and pages to generators.
     */
    open fun createListMapper(): TodayListMapper {
        // The date formatter takes the event store's time zone at creation time, so a later time
        // zone change needs a new router.
        return TodayListMapper(
            dateFormatter = DateFormatter(
                context = context,
                defaultTimezone = product.getAppComponent<AppComponent>().scheduleConfig!!.defaultTimeZone
            ),
            schedulePath = product.getScreenComponent<ScheduleScreenComponent>().path,
            transformerMap = pageBuilders
        )
    }

    /**
     * The data source that allows for the generation of carousel instances.
     */
    open fun createCarouselUseCase(): TodayCarouselUseCase = TodayCarouselUseCase(
        semantics = createSemantics(),
        authUseCase = product.getAppComponent<AppComponent>().agendaSettingsProvider,
        todaySessionUseCase = createCarouselSessionsUseCase()
    )

    /**
     * The configuration provider.
     */
    open fun createConfig(): TodayConfig {
        // Called each time the image store is lazily rebuilt, so an override should return a
        // consistent configuration.
        return TodayConfig()
    }

    /**
     * The fragment is built with no arguments; it pulls its dependencies from this component
     * rather than from the constructor.
     */
    override fun createFragment(): Fragment {
        return TodayFragment()
    }

    /**
     * The primary feed for cards and other information. Combines various other sources into a single
     * flowing stream of data.
     */
    open fun createFeedUseCase(): TodaySessionListUseCase {
        // Shares currentTimeFlow with the greeting and carousel use cases, so they observe the
        // same clock while it is held.
        return TodaySessionListUseCase(
            semantics = createSemantics(),
            authUseCase = product.getAppComponent<AppComponent>().agendaSettingsProvider,
            allTemporalItemsUseCase = product.getAppComponent<AppComponent>().sessionMapper,
            extraDataUseCase = product.getAppComponent<AppComponent>().sessionRepository,
            actionActivePredicates = product.getAppComponent<AppComponent>().selectedIds,
            currentTimeFlow = currentTimeFlow
        )
    }

    /**
     * The use case that provides the greeting.
     */
    open fun createGreetingUseCase(): TodayGreetingUseCase {
        // Uses the todayImageStore property, which may be rebuilt if its weak reference is
        // cleared.
        return TodayGreetingUseCase(
            userManager = product.getAppComponent<UserManager>(),
            semantics = createSemantics(),
            imageStore = todayImageStore,
            currentTimeFlow = currentTimeFlow
        )
    }

    /**
     * The default view holder factory definitions.
     */
    override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.DEFAULT

    /**
     * Nothing to release: the weakLazy values are dropped on their own when unreferenced.
     */
    fun onClear() {}
    override fun getPath(): String = "/today"
}
