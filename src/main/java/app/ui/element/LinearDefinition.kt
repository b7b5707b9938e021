/*
 * Holds a row or a column of elements. LinearBuilder makes it and lays children out horizontally
 * unless orientation is set.
 */
package app.ui.element

/**
 * Elements in a row or a column.
 */
data class LinearDefinition(
    val orientation: Orientation,
    override val children: List<ActionElement>,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ContainerElement() {

    enum class Orientation { Horizontal, Vertical }

    class LinearBuilder : ContainerBuilder<LinearDefinition>() {
        var orientation = Orientation.Horizontal

        /**
         * Each child builder is built here in the order addChild received it, so the children list
         * keeps that order.
         */
        override fun build() = LinearDefinition(orientation, children.map { it.build() }, layout, padding, margin)
    }
}
