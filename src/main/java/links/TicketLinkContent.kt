/*
 * Sets up the shared link content for ticket links. It fixes the link type and builds the view
 * style from the ticket link resource and its action text, rebuilt on each view factory access.
 */
package links

import action3.ActionType
import android.content.Context
import app.catalog.data.CatalogSource
import app.schedule.ViewStyleResources
import app.semantics.Semantics
import viewdefinition.ViewDefinitionStyle
import com.pritelor.core.model.ProductCore

internal class TicketLinkContent(
    repo: CatalogSource,
    context: Context,
    product: ProductCore,
    private val semantics: Semantics
) :
    LinkContentBase(repo, context, product) {
    private val linkType: AdvertisingBannerObject

    /**
     * Assigned after the base constructor has run; the base reads the type only lazily, so it
     * still sees this value.
     */
    init {
        linkType = TICKET_LINK
    }

    override fun getLinkType(): AdvertisingBannerObject {
        return linkType
    }

    override fun buildRequest(): ViewDefinitionStyle {
        return ViewDefinitionStyle(
            ViewStyleResources.ticketLink,
            semantics.ticketLinkActionText
        )
    }

    override val type: ActionType
        get() = getLinkType()

    companion object {
        private val TICKET_LINK = AdvertisingBannerObject("ticket_link")
    }
}
