/*
 * Wires schedule link handling into the shared action registry when the AppComponent is set up.
 * All four content types receive the same dataStore, context, product and semantics, so they share
 * the component's catalog source. The trailing block defaults to doing nothing and runs last,
 * after refresh(), letting a caller extend setup with the component as receiver.
 */
package app.schedule

import action2.ActionRegistryHolder
import android.content.Context
import app.modules.ComponentInitializer
import com.pritelor.core.model.ProductCore
import links.DocumentLinkContent
import links.TicketLinkContent
import links.UrlLinkContent
import links.WatchLiveContent

/**
 * Registers the schedule's link actions, refreshes the component and then
 * runs the given block on it.
 */
open class ScheduleInitializer(
  private val context: Context,
  private val product: ProductCore,
  private val block: AppComponent.() -> Unit = { }
) : ComponentInitializer<AppComponent>() {

  override fun initialize(component: AppComponent) {
    // The holder is fetched once, but getRegistry() is called again for each registration.
    val actionComponent =
        product.getComponent(ActionRegistryHolder::class.java)
    actionComponent.getRegistry()
        .register(
            WatchLiveContent(
                component.dataStore, context, product, component.semantics
            )
        )

    actionComponent.getRegistry()
        .register(
            UrlLinkContent(
                component.dataStore, context, product, component.semantics
            )
        )
    actionComponent.getRegistry()
        .register(
            TicketLinkContent(
                component.dataStore, context, product, component.semantics
            )
        )
    actionComponent.getRegistry()
        .register(
            DocumentLinkContent(
                component.dataStore, context, product, component.semantics
            )
        )

    component.refresh()
    block(component)
  }
}
