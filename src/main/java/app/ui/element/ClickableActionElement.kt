/*
 * Wraps one child element so that it carries an Action2 and a tappingEnabled flag. It takes its
 * layout, padding and margin from that child rather than holding its own. ClickableBuilder gathers
 * children through ContainerBuilder, and build() needs both a child and clickableAction.
 */
package app.ui.element

import action3.Action2

data class ClickableActionElement(
    val element: ActionElement,
    val action: Action2,
    @Suppress("MemberVisibilityCanBePrivate") val tappingEnabled: Boolean
) : ContainerElement() {
    @Suppress("MemberVisibilityCanBePrivate")
    override val children = listOf(element)

    /**
     * These are read once from the child at construction and reported as this element's own
     * spacing.
     */
    override val layout: ActionElement.LayoutSpec = element.layout
    override val padding: ActionElement.Padding = element.padding
    override val margin: ActionElement.MarginSpec = element.margin

    class ClickableBuilder : ContainerBuilder<ClickableActionElement>() {
        var tappingEnabled = true

        lateinit var clickableAction: Action2

        override fun build(): ClickableActionElement {
            if (children.isEmpty())
                throw IllegalArgumentException("No child has been added")
            if (!this::clickableAction.isInitialized)
                throw IllegalArgumentException("No clickableAction has been set")

            // Only the first child builder is built; any later children are dropped without error.
            return ClickableActionElement(children.first().build(), clickableAction, tappingEnabled)
        }
    }
}
