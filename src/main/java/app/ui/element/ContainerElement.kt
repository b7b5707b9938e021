/*
 * Holds child elements. Its builder keeps the child builders unbuilt, so each subclass's build()
 * must turn them into the children list itself.
 */
package app.ui.element

/**
 * An element that holds other elements.
 */
abstract class ContainerElement : ActionElement {
    abstract val children: List<ActionElement>

    abstract class ContainerBuilder<T : ContainerElement> : ActionElement.ElementBuilder<T>() {
        val children = mutableListOf<ActionElement.ElementBuilder<*>>()

        fun addChild(child: ActionElement.ElementBuilder<*>) {
            children.add(child)
        }
    }
}
