/*
 * Component contract that exposes an EventTimeFormatterProvider as viewState and a
 * DateTransformerProvider as detailState.
 */
package app.state

import app.datetime.DateTransformerProvider
import app.event.time.EventTimeFormatterProvider
import app.modules.BaseComponent

interface StateProvider : BaseComponent {

    val viewState: EventTimeFormatterProvider

    val detailState: DateTransformerProvider

}
