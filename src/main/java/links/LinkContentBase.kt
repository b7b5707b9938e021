/*
 * Base for link action entries. Subclasses supply the link type and view style, and this class
 * wires them to a repository, a view factory, an analytics handler and an opening toggle.
 */
package links

import action3.ActionEntry
import action3.ActionHandler
import action3.ActionHandler2
import action3.ActionSource
import action3.ActionViewBinder
import app.analytics.AnalyticsComponent
import android.content.Context
import app.action2.ActionViewFactory
import app.action2.AnalyticsActionHandler
import app.ixtazo.ToggleOpeningHandler
import app.catalog.data.CatalogSource
import app.extensions.get
import app.linkaction2.LinkActionModel
import app.linkaction2.LinkActionRepository
import viewdefinition.ViewDefinitionStyle
import com.pritelor.core.model.ProductCore

internal abstract class LinkContentBase constructor(
    repo: CatalogSource,
    private val context: Context,
    private val product: ProductCore
) : ActionEntry<LinkActionModel> {
    /**
     * Lazy because getLinkType reads a subclass field that is assigned only after this constructor
     * finishes. It is built on the first modelMapper access and reused afterwards.
     */
    private val lazyUseCase = lazy { LinkActionRepository(getLinkType(), repo) }
    private val analyticsSink: ActionHandler<LinkActionModel> = AnalyticsActionHandler(
        product[AnalyticsComponent::class].analyticsTrackUseCase
    )

    abstract fun getLinkType(): AdvertisingBannerObject

    abstract fun buildRequest(): ViewDefinitionStyle

    /**
     * The view factory and actionHandler2 are new objects on each access, unlike the single
     * analytics handler.
     */
    override val viewFactory: ActionViewBinder<LinkActionModel>
        get() = ActionViewFactory(context, buildRequest())

    override val actionHandler: ActionHandler<LinkActionModel>
        get() = analyticsSink

    override val modelMapper: ActionSource<LinkActionModel>
        get() = lazyUseCase.value

    override val actionHandler2: ActionHandler2<LinkActionModel>
        get() = ToggleOpeningHandler()
}
