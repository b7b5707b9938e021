/*
 * Describes a text element whose builder never rejects input. Missing text becomes an empty
 * string, and type, gravity and tint fall back to Text, CenterVertical and null.
 */
package app.ui.element

data class TextActionElement(
    val type: TextType,
    val text: String,
    val textGravity: ActionElement.Gravity,
    val tint: Int?,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ActionElement {

    enum class TextType {
        Title,
        Subtitle,
        Text
    }

    class TextBuilder : ActionElement.ElementBuilder<TextActionElement>() {
        /**
         * Overrides the inherited layout default so text aligns to Gravity.Start unless the caller
         * sets another layout.
         */
        override var layout = ActionElement.LayoutSpec(textAlignment = ActionElement.Gravity.Start)
        var text: String? = null
        var textGravity: ActionElement.Gravity = ActionElement.Gravity.CenterVertical
        var type: TextType = TextType.Text
        var tint: Int? = null

        override fun build(): TextActionElement {
            return TextActionElement(type, text ?: "", textGravity, tint, layout, padding, margin)
        }
    }
}
