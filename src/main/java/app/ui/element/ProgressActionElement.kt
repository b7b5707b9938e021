/*
 * Describes a spinner or progress bar with required alt text, an optional progress value and an
 * optional color. Unlike the sibling elements it is a plain class, so it gets no generated equals,
 * hashCode or copy.
 */
package app.ui.element

class ProgressActionElement(
    val type: ProgressType,
    val altText: String,
    val progress: Int?,
    val color: Int?,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ActionElement {
    enum class ProgressType {
        SpinnerIcon,
        SpinnerSmall,
        SpinnerLarge,
        BarIndeterminate,
        BarDeterminate
    }

    class ProgressBuilder : ActionElement.ElementBuilder<ProgressActionElement>() {
        var type: ProgressType = ProgressType.SpinnerIcon
        lateinit var altText: String
        /**
         * Null means no progress value; any number given must lie in 0 to 100.
         */
        var progress: Int? = null
        var color: Int? = null

        override fun build(): ProgressActionElement {
            if (!this::altText.isInitialized)
                throw IllegalArgumentException("No alt text set on the progress bar")
            // Both ends are inclusive, so 0 and 100 pass, while -1 or 101 throw with the value in
            // the message.
            if (progress != null && (progress!! < 0 || progress!! > 100))
                throw IllegalArgumentException("$progress is not in the range [0,100]")

            return ProgressActionElement(type, altText, progress, color, layout, padding, margin)
        }
    }
}
