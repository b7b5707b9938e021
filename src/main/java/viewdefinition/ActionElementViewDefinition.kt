/*
 * Wraps a single ActionElement together with the Action2 and ActionStyle that apply to it, plus
 * layout, padding and margin specs, as a ContainerElement whose children list holds just that
 * element. The nested Builder collects the same values and checks them before constructing.
 * Equality and hashing are written by hand over all six constructor values.
 */
package viewdefinition

import action3.Action2
import action3.ActionStyle
import app.ui.element.ActionElement
import app.ui.element.ContainerElement
import app.ui.element.ElementDefaults

class ActionElementViewDefinition(
    private val action: Action2,
    private val style: ActionStyle,
    val element: ActionElement = ElementDefaults,
    override val layout: ActionElement.LayoutSpec = ActionElement.LayoutSpec(),
    override val padding: ActionElement.Padding = ActionElement.Padding(),
    override val margin: ActionElement.MarginSpec = ActionElement.MarginSpec()
) : ContainerElement() {

    override val children: List<ActionElement> = listOf(element)

    class Builder : ContainerBuilder<ActionElementViewDefinition>() {

        lateinit var style: ActionStyle
        lateinit var action: Action2

        // Fails with IllegalArgumentException unless at least one child was added and both action
        // and style were assigned. Only the first child is built and kept, while children, layout,
        // padding and margin come from ContainerBuilder.
        override fun build(): ActionElementViewDefinition {

            require(!children.isEmpty()) { "No children have been added" }
            require(::action.isInitialized) { "No action has been set" }
            require(::style.isInitialized) { "No style has been set" }

            return ActionElementViewDefinition(
                action = this.action,
                style = this.style,
                element = children.first().build(),
                layout = this.layout,
                padding = this.padding,
                margin = this.margin
            )

        }

    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is ActionElementViewDefinition) return false

        if (action != other.action) return false
        // The style must be the very same instance, while the other values are compared with
        // equals.
        if (style !== other.style) return false

        if (element != other.element) return false
        if (layout != other.layout) return false
        if (padding != other.padding) return false
        if (margin != other.margin) return false

        return true

    }

    override fun hashCode(): Int {

        var result = action.hashCode()

        result = 31 * result + style.hashCode()
        result = 31 * result + element.hashCode()
        result = 31 * result + layout.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + margin.hashCode()

        return result

    }

    override fun toString() = "ActionElementViewDefinition(action=$action, style=$style, element=$element, layout=$layout, padding=$padding, margin=$margin)"

}
