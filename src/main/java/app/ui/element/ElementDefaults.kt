/*
 * Singleton ActionElement whose margin, layout and padding specs use their default constructor
 * arguments.
 */
package app.ui.element

object ElementDefaults : ActionElement {
    override val margin: ActionElement.MarginSpec = ActionElement.MarginSpec()
    override val layout: ActionElement.LayoutSpec = ActionElement.LayoutSpec()
    override val padding: ActionElement.Padding = ActionElement.Padding()
}
