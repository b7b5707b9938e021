/*
 * Stores filter providers, view factories and text strings in maps keyed by filter id, and
 * registering an id again replaces the earlier entry. Lookups fall back to lazily created
 * defaults. Nothing in this class adds to definitions, so getFilterDefinition returns
 * defaultFilter unless a subclass fills that map.
 */
package filters

import app.filter3.FilterManager as Filter
import app.filters.screen.DefaultFilterViewFactory
import app.filters.screen.FilterViewFactory
import app.filters2.FilterStrings

open class DefaultFilterManager : FilterManager {

    protected open val providers =
        mutableMapOf<String, () -> Filter>()

    protected open val definitions =
        mutableMapOf<String, FilterViewFactory>()

    protected open val semanticsMap =
        mutableMapOf<String, FilterStrings>()

    protected open val defaultFilter: DefaultFilterViewFactory by lazy {
        DefaultFilterViewFactory()
    }

    protected open val defaultSemantics: FilterStrings by lazy {
        FilterStrings()
    }

    override fun registerProvider(
        filterId: String,
        provider: () -> Filter
    ) {
        providers[filterId] = provider
    }

    /**
     * Invokes the provider on each call, so the provider decides whether callers share an
     * instance. An unknown id gives null.
     */
    override fun getFilter(
        filterId: String
    ): Filter? =
        providers[filterId]?.invoke()

    override fun registerSemantics(
        filterId: String,
        semantics: FilterStrings
    ) {
        semanticsMap[filterId] = semantics
    }

    /**
     * A null or unregistered id falls back to defaultSemantics.
     */
    override fun getSemantics(
        filterId: String?
    ): FilterStrings =
        semanticsMap[filterId] ?: defaultSemantics

    override fun getFilterDefinition(
        filterId: String?
    ): FilterViewFactory =
        definitions[filterId] ?: defaultFilter

}
