/*
 * Describes an image element holding an Icon, its size category, optional alt text and a tint.
 * ImageBuilder starts with the Icon size and no alt text or tint. build() throws until image has
 * been assigned.
 */
package app.ui.element

import android.graphics.drawable.Icon

data class ImageActionElement(
    val imageType: ImageType,
    val image: Icon,
    val altText: String?,
    val tint: Int?,
    override val layout: ActionElement.LayoutSpec,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.MarginSpec
) : ActionElement {
    /**
     * ImageType.Icon is a size category, not the android Icon class imported above.
     */
    enum class ImageType {
        Icon,
        Small,
        Large
    }

    class ImageBuilder : ActionElement.ElementBuilder<ImageActionElement>() {
        var imageType: ImageType = ImageType.Icon
        lateinit var image: Icon
        var altText: String? = null
        var tint: Int? = null

        override fun build(): ImageActionElement {
            if (!this::image.isInitialized)
                throw IllegalArgumentException("No image has been set")

            return ImageActionElement(imageType, image, altText, tint, layout, padding, margin)
        }
    }
}
