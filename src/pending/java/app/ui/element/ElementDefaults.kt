package app.ui.element

/**
 * Shared single instance that holds default margin, layout and padding specs.
 */
object ElementDefaults : ActionElement {
    override val margin: ActionElement.MarginSpec = MarginSpec()
    override val layout: ActionElement.LayoutSpec = LayoutSpec()
    override val padding: ActionElement.Padding = Padding()
}
