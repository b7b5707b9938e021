/*
 * Implements StateProvider by creating each provider lazily on first access and reusing it
 * afterwards. Default lazy is synchronized, so concurrent first callers share one instance.
 */
package app.state

import app.datetime.DefaultTransformerProvider
import app.event.time.EventTimeFormatterProviderImpl

open class ViewStateHolder : StateProvider {

    override val viewState: EventTimeFormatterProviderImpl by lazy {
        EventTimeFormatterProviderImpl()
    }

    override val detailState: DefaultTransformerProvider by lazy {
        DefaultTransformerProvider()
    }

}
