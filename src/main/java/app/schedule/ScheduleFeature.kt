/*
 * Describes the schedule module to the host: its name, a version string read from resources once
 * at construction, the components it contributes and a cursor factory for session details. Each
 * ComponentBundle pairs an interface key with an implementation and, for some, an initializer,
 * such as ScheduleInitializer for AppComponent. These getters build new arrays and new component
 * instances on every access, so a caller that needs one stable instance must keep the one it
 * receives.
 */
package app.schedule

import action2.ActionRegistryHolder
import android.content.Context
import android.database.Cursor
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.filters.screen.FilterFeature
import app.modules.ComponentBundle
import app.modules.Module
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import feature.today.ui.TodayComponent
import feature.today.ui.TodayFeatureInstaller
import filters.FilterComponent
import schedule.detail.ScheduleDetailSection
import session.SessionComponent
import session.SessionComponentImpl
import session.SessionInjector
import sponsorship2.SponsorshipComponent
import sponsorship2.SponsorshipComponentImpl
import sponsorship2.SponsorshipInitializer

open class ScheduleFeature(private val context: Context, protected val product: ProductCore) : Module {

  private val featureName = "schedule"
  private val versionString = context.getString(R.string.schedule_version)

  override val name: String get() = featureName

  override val components: Array<ComponentBundle<*>> get() {
    return arrayOf(
        ComponentBundle(
            AppComponent::class, ScheduleComponent(product),
            ScheduleInitializer(context, product)
        ),
        ComponentBundle(FilterComponent::class, FilterComponent()),
        ComponentBundle(SponsorshipComponent::class, SponsorshipComponentImpl(product), SponsorshipInitializer()),
        ComponentBundle(SessionComponent::class, SessionComponentImpl(product), SessionInjector(product))
    )
  }

  /**
   * Of these bundles only TodayComponent carries an initializer; the screen component and
   * ScheduleDependencies entries have none.
   */
  override val extraComponents: Array<ComponentBundle<*>> get() {
    return arrayOf(
        ComponentBundle(ScheduleScreenComponent::class, ScheduleModule(product)),
        ComponentBundle(FilterFeature::class, FilterFeature(product)),
        ComponentBundle(
            ScheduleDependencies::class, ScheduleModule2(product),
        ),
        ComponentBundle(
            TodayComponent::class, TodayComponent(context, product),
            TodayFeatureInstaller(product)
        ),
    )
  }

  /**
   * Maps the "session_info" key to a factory. The three components are looked up from product each
   * time the lambda runs, not when the map is built, so they must be registered by then.
   */
  override val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem> get() {
    return mapOf(
        "session_info" to { cursor, detailsView, dataObject ->
          ScheduleDetailSection(
              cursor, detailsView, dataObject,
              product.getAppComponent2(ActionRegistryHolder::class),
              product.getAppComponent2(AppComponent::class),
              product.getScreenComponent2(ScheduleScreenComponent::class)
          )
        }
    )
  }

  override val version: String get() = versionString
}
