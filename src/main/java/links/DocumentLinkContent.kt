/*
 * Sets up the shared link content for document links. It fixes the link type and builds the view
 * style from the document link resource and its action text, rebuilt on each view factory access.
 */
package links

import action3.ActionType
import android.content.Context
import app.catalog.data.CatalogSource
import app.schedule.ViewStyleResources
import app.semantics.Semantics
import viewdefinition.ViewDefinitionStyle
import com.pritelor.core.model.ProductCore

internal class DocumentLinkContent(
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
        linkType = DOCUMENT_LINK
    }

    override fun getLinkType(): AdvertisingBannerObject {
        return linkType
    }

    override fun buildRequest(): ViewDefinitionStyle {
        return ViewDefinitionStyle(
            ViewStyleResources.documentLink,
            semantics.documentLinkActionText
        )
    }

    override val type: ActionType
        get() = getLinkType()

    companion object {
        private val DOCUMENT_LINK = AdvertisingBannerObject("document_link")
    }
}
