/*
 * Describes a placeholder slot that stands in for one kind of content, named by PlaceHolderType.
 */
package app.ui.element

data class PlaceHolderActionElement(
    val type: PlaceHolderType,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ActionElement {

    enum class PlaceHolderType {
        Icon,
        ImageSmall,
        ImageLarge,
        Text,
        TextTitle,
        TextSubtitle,
        Button
    }

    class PlaceHolderBuilder : ActionElement.ElementBuilder<PlaceHolderActionElement>() {
        /**
         * type has no default, so build() throws an IllegalArgumentException if it was never
         * assigned. Otherwise build() passes type on with the inherited layout, padding and
         * margin.
         */
        lateinit var type: PlaceHolderType

        override fun build(): PlaceHolderActionElement {
            if (!this::type.isInitialized)
                throw IllegalArgumentException("No placeholder type has been set")

            return PlaceHolderActionElement(type, layout, padding, margin)
        }
    }
}
