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
import viewholders.ViewHolderFactoryRegistry
import viewmodel.BaseViewModelFactory

open class ScheduleModule(
    protected open val product: ProductCore
) : ScheduleScreenComponent {

    /**
     * Resolved lazily on first use, so the product must have the component registered before any
     * view is built.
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

    override val binder: ScheduleStyle by
        lazy {
            DefaultScheduleStyle()
        }

    override val scheduleRepository: SchedulePageMapper by
        lazy {
            SchedulePageMapper(
                imageLoader = appComponent.imageLoader,
                eventStore = appComponent.eventStore
            )
        }

    /**
     * Factories are added in this order: session, section, empty day, then gap.
     */
    override val presenter: ViewHolderFactoryRegistry by
        lazy {
            ViewHolderFactoryRegistry().apply {
                add(
                    SessionViewHolderFactory(
                        imageLoader = appComponent.imageLoader,
                        interactor = binder,
                        commandFactory = appComponent.analytics
                    )
                )
                add(SectionViewHolderFactory(interactor = binder))
                add(EmptyDayViewHolderFactory())
                add(
                    GapViewHolderFactory(
                        imageLoader = appComponent.imageLoader,
                        interactor = binder,
                        screenTracker = analyticsComponent.analyticsTrackUseCase
                    )
                )
            }
        }

    override fun register() {
        // Makes "/schedule" resolve to this module's path, "/schedulev2".
        Nav.addAlias("/schedule", "/schedulev2")
    }

    override fun createController(): BaseViewModelFactory =
        ScheduleViewModelFactory(
            actionRegistry = actionComponent,
            appComponent = appComponent,
            sessionDataSource = scheduleRepository
        )

    override fun createScheduleView(): ScheduleFragment =
        ScheduleFragment()

    override fun presenterFactory(): MenuFragment.Companion =
        MenuFragment

    override val sessionBindings: QueryParser =
        DefaultQueryParser()

    /**
     * Builds a new builder on each read, using current component values.
     */
    override val store: EmptyViewBuilder
        get() = AgendaEmptyViewBuilder(
            strings = binder,
            eventStore = appComponent.imageLoader,
            dataSource = appComponent.eventStore,
            screenTracker = analyticsComponent.analyticsTrackUseCase
        )

    /**
     * Must match the alias target registered in register.
     */
    override val path: String
        get() = "/schedulev2"

    companion object
}
