/*
 * Bundles what is registered for one ActionType: a view binder, handlers, a model source and an
 * optional matcher, which defaults to null.
 */
package action3

interface ActionEntry<T : Action2> {
    val type: ActionType
    val viewFactory: ActionViewBinder<T>
    val actionHandler: ActionHandler<T>?
    val actionHandler2: ActionHandler2<T>
    val modelMapper: ActionSource<T>
    val matcher: Action?
        get() = null
}
