/*
 * Supplies the schedule screen's parts from components looked up on the product. The app,
 * action-registry and analytics components are fetched lazily on first use. The style, page mapper
 * and view-holder registry are built once and shared by every caller. createController and
 * getEmptyViewBuilder build new objects per call from these shared pieces, while getPath and
 * registerRoutes tie the screen to the /schedulev2 route.
 */
package app.schedule

import action2.ActionRegistryHolder
import app.analytics.AnalyticsComponent
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import app.emptystate.AgendaEmptyViewBuilder
import app.emptystate.EmptyViewBuilder
import menu.MenuFragment
import app.events.Nav
import navigation4.DefaultQueryParser
import navigation4.QueryParser
import schedule3.SchedulePageMapper
import schedule3.ScheduleViewModelFactory
import app.schedule.style.DefaultScheduleStyle
import app.schedule.style.ScheduleStyle
import schedule.session.list.EmptyDayViewHolderFactory
import schedule.session.list.GapViewHolderFactory
import schedule.session.list.SectionViewHolderFactory
import schedule.session.list.SessionViewHolderFactory
import schedule.session.list.ScheduleViewHolderFactoryRegistry
import app.menu.ViewHolderFactory
import viewmodel.BaseViewModelFactory

open class ScheduleModule(
    protected open val product: ProductCore
) : ScheduleScreenComponent {

    /**
     * Looked up once, on first access. The page mapper, view holders and empty-view builder all
     * read semantics and config through it.
     */
    open val appComponent: AppComponent by
        lazy {
            product.getComponent(AppComponent::class.java)
        }

    protected open val actionComponent: ActionRegistryHolder by
        lazy {
            product.getComponent(ActionRegistryHolder::class.java)
        }

    protected open val analyticsComponent: AnalyticsComponent by
        lazy {
            product
                .getComponent(
                    AnalyticsComponent::class.java
                )
        }

    protected open val scheduleStyle: ScheduleStyle by
        lazy {
            DefaultScheduleStyle()
        }

    override fun getStyle(): ScheduleStyle = scheduleStyle

    /**
     * scheduleConfig is asserted non-null with !!, so a missing config throws NullPointerException
     * when the mapper is first used.
     */
    protected open val pageMapper: SchedulePageMapper by
        lazy {
            SchedulePageMapper(
                semantics = appComponent.semantics,
                config = appComponent.scheduleConfig!!
            )
        }

    override fun getSchedulePageMapper(): SchedulePageMapper = pageMapper

    /**
     * Registers the session, section, empty-day and gap factories in that order. The session
     * factory asserts actionLayoutProvider non-null, so building the registry throws if it is
     * missing.
     */
    protected open val viewHolderRegistry: ScheduleViewHolderFactoryRegistry by
        lazy {
            ScheduleViewHolderFactoryRegistry().apply {
                register(
                    SessionViewHolderFactory(
                        semantics = appComponent.semantics,
                        theme = scheduleStyle,
                        actionConfigProvider = appComponent.actionLayoutProvider!!
                    )
                )
                register(SectionViewHolderFactory(theme = scheduleStyle))
                register(EmptyDayViewHolderFactory())
                register(
                    GapViewHolderFactory(
                        semantics = appComponent.semantics,
                        theme = scheduleStyle,
                        analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase
                    )
                )
            }
        }

    override fun getViewHolderFactoryRegistry(): ScheduleViewHolderFactoryRegistry = viewHolderRegistry

    override fun registerRoutes() {
        // Links /schedule with /schedulev2, the path that getPath returns.
        Nav.addAlias("/schedule", "/schedulev2")
    }

    /**
     * The controller gets the same cached pageMapper that getSchedulePageMapper returns.
     */
    override fun createController(): BaseViewModelFactory =
        ScheduleViewModelFactory(
            actionComponent = actionComponent,
            scheduleAppComponent = appComponent,
            transformer = pageMapper
        )

    override fun createFragment(): ScheduleFragment =
        ScheduleFragment()

    override fun createViewHolderFactory(): ViewHolderFactory =
        MenuFragment

    /**
     * Created together with the module rather than lazily, unlike the other shared members.
     */
    protected open val queryParser: QueryParser =
        DefaultQueryParser()

    override fun getSessionBindings(): QueryParser = queryParser

    /**
     * Returns a new builder on each call. scheduleConfig is again asserted non-null.
     */
    override fun getEmptyViewBuilder(): EmptyViewBuilder =
        AgendaEmptyViewBuilder(
            theme = scheduleStyle,
            semantics = appComponent.semantics,
            config = appComponent.scheduleConfig!!,
            analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase
        )

    override fun getPath(): String = "/schedulev2"

    companion object
}
