/*
 * Supplies the schedule screen's dependencies by resolving three components from product lazily
 * and forwarding most requests to ScheduleScreenComponent. Lookups happen on first use, not at
 * construction, so the module can be built before those components are registered.
 * createController builds a new ScheduleListViewModelFactory on each call. The session parser is
 * one instance kept for the module's lifetime.
 */
package app.schedule

import action2.ActionRegistryHolder
import app.emptystate.EmptyViewBuilder
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.schedule.style.ScheduleStyle
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.SessionScheduleFragment
import schedule.session.list.ScheduleViewHolderFactoryRegistry
import schedule3.ScheduleListViewModelFactory
import schedule3.SchedulePageMapper
import navigation4.DefaultSessionsParser
import navigation4.SessionsParser
import viewmodel.BaseViewModelFactory

open class ScheduleModule2(protected open val product: ProductCore) : ScheduleDependencies {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first reads resolve the component only
   * once.
   */
  private val appComponentLazy = lazy {
    product.getComponent(AppComponent::class.java)
  }
  private val actionComponentLazy = lazy { product.getComponent(ActionRegistryHolder::class.java) }
  private val scheduleScreenComponentLazy = lazy {
    product.getFeature(ScheduleScreenComponent::class.java)
  }
  private val sessionCache: SessionsParser = DefaultSessionsParser()

  /**
   * Open: a subclass override replaces this delegate, and the lazy lookup then never runs.
   */
  protected open val actionComponent: ActionRegistryHolder by actionComponentLazy

  protected open val appComponent: AppComponent by appComponentLazy

  private val scheduleScreenComponent: ScheduleScreenComponent
    get() = scheduleScreenComponentLazy.value

  override fun createController(): BaseViewModelFactory = ScheduleListViewModelFactory(
      actionComponent,
      appComponent,
      scheduleRepository
  )

  override fun createFragment() = SessionScheduleFragment()

  override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.DEFAULT

  override fun getStyle(): ScheduleStyle = scheduleScreenComponent.getStyle()

  override fun getEmptyViewBuilder(): EmptyViewBuilder = scheduleScreenComponent.getEmptyViewBuilder()

  /**
   * Read through on every access rather than cached, so each createController call asks for the
   * current mapper.
   */
  open val scheduleRepository: SchedulePageMapper
    get() = scheduleScreenComponent.getSchedulePageMapper()

  override fun registerRoutes() {

  }

  override fun getSessionBindings(): SessionsParser = sessionCache

  override fun getViewHolderFactoryRegistry(): ScheduleViewHolderFactoryRegistry = scheduleScreenComponent.getViewHolderFactoryRegistry()

  override fun getPath(): String = "/sessions"

  companion object
}
