/*
 * Sets up the shared link content for watch-live links. It fixes the link type and builds the view
 * style from the watchLive resource and its action text, rebuilt on each view factory access.
 */
package links

import action3.ActionType
import android.content.Context
import app.catalog.data.CatalogSource
import app.schedule.ViewStyleResources
import app.semantics.Semantics
import viewdefinition.ViewDefinitionStyle
import com.pritelor.core.model.ProductCore

internal class WatchLiveContent(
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
        linkType = WATCH_LIVE
    }

    override fun getLinkType(): AdvertisingBannerObject {
        return linkType
    }

    override fun buildRequest(): ViewDefinitionStyle {
        return ViewDefinitionStyle(
            ViewStyleResources.watchLive,
            semantics.watchLiveActionText
        )
    }

    override val type: ActionType
        get() = getLinkType()

    companion object {
        private val WATCH_LIVE = AdvertisingBannerObject("watch_live")
    }
}
