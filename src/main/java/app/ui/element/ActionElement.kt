package app.ui.element

/**
 * An element of an action's view: how it is laid out, and its padding and margin in dp.
 */
interface ActionElement {
    val layout: LayoutSpec
    val padding: Padding
    val margin: MarginSpec

    enum class Gravity { Start, End, Top, Bottom, CenterVertical, CenterHorizontal, Center, None }

    enum class Size { MatchParent, WrapContent }

    /**
     * How much of a row's free space an element takes: none, or a low or high share.
     */
    enum class Weight { Required, Low, High }

    data class LayoutSpec(
        val width: Size = Size.WrapContent,
        val height: Size = Size.WrapContent,
        val gravity: Gravity = Gravity.None,
        val weight: Weight = Weight.Required,
        val textAlignment: Gravity = Gravity.None
    )

    data class Padding(val start: Int = 0, val top: Int = 0, val end: Int = 0, val bottom: Int = 0)

    data class MarginSpec(val start: Int = 0, val top: Int = 0, val end: Int = 0, val bottom: Int = 0)

    abstract class ElementBuilder<T : ActionElement> {
        open var layout = LayoutSpec()
        var padding = Padding()
        var margin = MarginSpec()

        abstract fun build(): T
    }
}
