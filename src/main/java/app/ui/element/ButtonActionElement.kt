/*
 * Describes a button element as immutable data that ButtonBuilder produces. The builder starts
 * with the Contained style and no icon, action or colors. build() copies the builder's state into
 * the data class, including the layout, padding and margin it inherits from ElementBuilder.
 */
package app.ui.element

import action3.Action2
import android.graphics.drawable.Icon

data class ButtonActionElement(
    val type: ButtonStyle,
    val icon: Icon?,
    val text: String,
    val action: Action2?,
    val color: Int?,
    val onColor: Int?,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ActionElement {

    enum class ButtonStyle {
        Contained,
        Outlined,
        Text
    }

    class ButtonBuilder : ActionElement.ElementBuilder<ButtonActionElement>() {
        var type = ButtonStyle.Contained
        private var icon: Icon? = null
        lateinit var text: String
        var action: Action2? = null
        var color: Int? = null
        var onColor: Int? = null

        override fun build(): ButtonActionElement {
            // text is lateinit with no default, so reading it unset would throw; this check throws
            // an IllegalArgumentException with a clear message instead.
            if (!this::text.isInitialized)
                throw IllegalArgumentException("No button text has been set")

            return ButtonActionElement(type, icon, text, action, color, onColor, layout, padding, margin)
        }
    }
}
