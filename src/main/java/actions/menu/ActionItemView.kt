/*
 * A FrameLayout that builds its content from a tree of action elements. setViewDefinition clears
 * the old children, applies the root padding and calls createView. createView dispatches on the
 * element type, and the frame, clickable and linear builders call it again for nested elements.
 * Sizes, colors and typefaces are read once at construction into styleable, taking each XML
 * attribute first and a resource or theme value as fallback. Padding and margins are treated as dp
 * and scaled by density. Button and clickable taps all route through one replaceable listener.
 */
package actions.menu

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.ui.element.ActionElement
import app.ui.element.ActionElement.Gravity
import app.ui.element.ActionElement.MarginSpec
import app.ui.element.ActionElement.Padding
import app.ui.element.ActionElement.Size
import app.ui.element.ActionElement.Weight
import app.ui.element.ButtonActionElement
import app.ui.element.ClickableActionElement
import app.ui.element.ImageActionElement
import app.ui.element.LinearDefinition
import app.ui.element.PlaceHolderActionElement
import app.ui.element.PlaceHolderActionElement.PlaceHolderType
import app.ui.element.ProgressActionElement
import app.ui.element.TextActionElement
import app.util.CustomFontManager
import action3.Action2
import actions.R
import viewdefinition.ActionElementViewDefinition
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.view.AzimovTextView
import java.lang.ref.WeakReference
import org.xmlpull.v1.XmlPullParser

class ActionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * All sizes are pixels, as returned by getDimension; icon, small and large match the spinner
     * progress types.
     */
    data class ProgressStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF,
    )

    data class ImageStyle(
        val icon: SizeF,
        val small: SizeF,
        val large: SizeF,
    )

    /**
     * size is in pixels, and typeface is a Typeface style constant such as BOLD or NORMAL, not a
     * font.
     */
    data class TextStyle(
        val size: Float,
        val color: Int,
        val typeface: Int,
        val uppercase: Boolean,
    )

    data class PlaceholderStyle(
        val color: Int,
    )

    data class Styleable(
        val imageStyle: ImageStyle,
        val progressStyle: ProgressStyle,
        val titleTextStyle: TextStyle,
        val subtitleTextStyle: TextStyle,
        val textTextStyle: TextStyle,
        val placeholderStyle: PlaceholderStyle,
    )

    /**
     * Stays true until setViewDefinition produces a root view, and becomes true again whenever it
     * does not.
     */
    private var empty: Boolean = true
    private var density: Float = 1.0f
    /**
     * Buttons are created with this themed context so MaterialButton resolves its attributes
     * against the action item theme.
     */
    private val themedContext = ContextThemeWrapper(context, R.style.ActionItemTheme)

    /**
     * Replacing this only affects views built by later setViewDefinition calls.
     */
    var styleable: Styleable

    init {
        // The TypedArray must be recycled; the finally block below does this even if a lookup
        // throws.
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ActionItemView, 0, 0
        )

        // These are declared outside try so they can be assigned inside it and used after finally.
        val imageStyle: ImageStyle
        val progressStyle: ProgressStyle
        val titleTextStyle: TextStyle
        val subtitleTextStyle: TextStyle
        val textTextStyle: TextStyle
        val placeholderStyle: PlaceholderStyle

        try {
            val resource = array.resources

            // Each dimension uses the XML attribute when present, otherwise the matching dimen
            // resource.
            val iconWidth = array.getDimension(
                R.styleable.ActionItemView_iconWidth,
                resource.getDimension(
                    R.dimen.action_icon_width
                )
            )
            val iconHeight = array.getDimension(
                R.styleable.ActionItemView_iconHeight,
                resource.getDimension(
                    R.dimen.action_icon_height
                )
            )
            val imageSmall = array.getDimension(
                R.styleable.ActionItemView_imageSmallSize,
                resource.getDimension(
                    R.dimen.action_image_small_size
                )
            )
            val imageLarge = array.getDimension(
                R.styleable.ActionItemView_imageLargeSize,
                resource.getDimension(
                    R.dimen.action_image_large_size
                )
            )
            // Small and large image sizes are square; only the icon has separate width and height.
            imageStyle = ImageStyle(
                icon = SizeF(iconWidth, iconHeight),
                small = SizeF(imageSmall, imageSmall),
                large = SizeF(imageLarge, imageLarge),
            )

            val progressIcon = array.getDimension(
                R.styleable.ActionItemView_progressIconSize,
                resource.getDimension(
                    R.dimen.action_progress_icon_size
                )
            )
            val progressSmall = array.getDimension(
                R.styleable.ActionItemView_progressSmallSize,
                resource.getDimension(
                    R.dimen.action_progress_small_size
                )
            )
            val progressLarge = array.getDimension(
                R.styleable.ActionItemView_progressLargeSize,
                resource.getDimension(
                    R.dimen.action_progress_large_size
                )
            )
            progressStyle = ProgressStyle(
                icon = SizeF(progressIcon, progressIcon),
                small = SizeF(progressSmall, progressSmall),
                large = SizeF(progressLarge, progressLarge),
            )

            // The title color uses the textColor attribute, falling back to the color resource
            // behind the theme's textColorPrimary.
            titleTextStyle = TextStyle(
                size = array.getDimension(
                    R.styleable.ActionItemView_titleTextSize,
                    resource.getDimension(
                        R.dimen.action_title_text_size
                    )
                ),
                color = array.getColor(
                    R.styleable.ActionItemView_textColor,
                    context.getColor(
                        TypedValue().also {
                            context.theme.resolveAttribute(
                                android.R.attr.textColorPrimary,
                                it,
                                true
                            )
                        }.resourceId
                    )
                ),
                typeface = array.getInteger(
                    R.styleable.ActionItemView_titleTypeface,
                    Typeface.BOLD,
                ),
                uppercase = array.getBoolean(
                    R.styleable.ActionItemView_titleUppercase,
                    false,
                )
            )
            // The subtitle has its own color attribute, falling back to the theme's
            // textColorSecondary.
            subtitleTextStyle = TextStyle(
                size = array.getDimension(
                    R.styleable.ActionItemView_subtitleTextSize,
                    resource.getDimension(
                        R.dimen.action_subtitle_text_size
                    )
                ),
                color = array.getColor(
                    R.styleable.ActionItemView_subtitleTextColor,
                    context.getColor(
                        TypedValue().also {
                            context.theme.resolveAttribute(
                                android.R.attr.textColorSecondary,
                                it,
                                true
                            )
                        }.resourceId
                    )
                ),
                typeface = array.getInteger(
                    R.styleable.ActionItemView_subtitleTypeface,
                    Typeface.NORMAL,
                ),
                uppercase = array.getBoolean(
                    R.styleable.ActionItemView_subtitleUppercase,
                    false,
                )
            )
            // Body text shares the textColor attribute with the title, but its fallback comes from
            // android.R.attr.textColor.
            textTextStyle = TextStyle(
                size = array.getDimension(
                    R.styleable.ActionItemView_textSize,
                    resource.getDimension(
                        R.dimen.action_text_size
                    )
                ),
                color = array.getColor(
                    R.styleable.ActionItemView_textColor,
                    TypedValue().also {
                        context.theme.resolveAttribute(
                            android.R.attr.textColor,
                            it,
                            true
                        )
                    }.let { if (it.resourceId != 0) context.getColor(it.resourceId) else it.data }
                ),
                typeface = array.getInteger(
                    R.styleable.ActionItemView_textTypeface,
                    Typeface.NORMAL,
                ),
                uppercase = array.getBoolean(
                    R.styleable.ActionItemView_textUppercase,
                    false,
                )
            )
            placeholderStyle = PlaceholderStyle(
                color = array.getColor(
                    R.styleable.ActionItemView_placeholderColor,
                    context.getColor(
                        R.color.action_placeholder_background
                    )
                ),
            )
        } finally {
            // Recycled in all cases, including when a lookup throws.
            array.recycle()
        }

        styleable = Styleable(
            imageStyle = imageStyle,
            progressStyle = progressStyle,
            titleTextStyle = titleTextStyle,
            subtitleTextStyle = subtitleTextStyle,
            textTextStyle = textTextStyle,
            placeholderStyle = placeholderStyle,
        )
    }

    /**
     * Reflects the most recent setViewDefinition call: true when no root view was created.
     */
    val isEmpty: Boolean
        get() = empty

    /**
     * A default no-op, so click paths can call the listener without a null check.
     */
    object NoOpActionHandler : Function1<Action2, Unit> {
        override fun invoke(action: Action2) {}
    }

    private var actionOnClickListener: Function1<Action2, Unit> = NoOpActionHandler

    /**
     * A null action is ignored; the other parameters are not used.
     */
    fun onActionClicked(view: View, action: Action2?, position: Int, itemInfo: Any?) {
        action?.let(actionOnClickListener)
    }

    /**
     * The click lambdas read this property when tapped, so setting a new listener also affects
     * views that are already built.
     */
    fun setActionOnClickListener(onClick: Function1<Action2, Unit> ) {
        actionOnClickListener = onClick
    }

    /**
     * Runs after the styleable init and before the button attribute sets below are parsed; density
     * is needed by every padding and margin conversion.
     */
    init {
        empty = true
        density = resources.displayMetrics.density
    }

    fun setViewDefinition(viewDefinition: ActionElementViewDefinition) {
        // Before the view is attached, layout direction may be unresolved, so it is taken from the
        // configuration; children later copy it.
        if (!isLayoutDirectionResolved) {
            layoutDirection = resources.configuration.layoutDirection
        }
        // Each call replaces all previous content.
        removeAllViews()
        applyPadding(this, viewDefinition.padding)
        val view = createView(viewDefinition)
        // A root element whose type createView does not handle leaves the view empty.
        empty = view == null
        if (view != null) {
            this.addView(view)
        }
    }

    /**
     * Values are dp and are truncated to whole pixels, e.g. 5 dp at density 2.75 gives 13.75, then
     * 13 px.
     */
    private fun applyPadding(view: View, padding: Padding) {
        view.setPaddingRelative(
            (padding.start * density).toInt(),
            (padding.top * density).toInt(),
            (padding.end * density).toInt(),
            (padding.bottom * density).toInt(),
        )
    }

    /**
     * Margins are scaled and truncated the same way as padding.
     */
    private fun applyMargins(params: MarginLayoutParams, margin: MarginSpec) {
        params.setMargins(
            (margin.start * density).toInt(),
            (margin.top * density).toInt(),
            (margin.end * density).toInt(),
            (margin.bottom * density).toInt(),
        )
    }

    private fun toLayoutSize(size: Size): Int {
        return when (size) {
            Size.MatchParent -> MATCH_PARENT
            Size.WrapContent -> WRAP_CONTENT
        }
    }

    private fun toGravity(gravity: Gravity): Int {
        return when (gravity) {
            Gravity.Start -> android.view.Gravity.START
            Gravity.End -> android.view.Gravity.END
            Gravity.Top -> android.view.Gravity.TOP
            Gravity.Bottom -> android.view.Gravity.BOTTOM
            Gravity.CenterVertical -> android.view.Gravity.CENTER_VERTICAL
            Gravity.CenterHorizontal -> android.view.Gravity.CENTER_HORIZONTAL
            Gravity.Center -> android.view.Gravity.CENTER
            Gravity.None -> android.view.Gravity.NO_GRAVITY
        }
    }

    /**
     * Each AttributeSet is parsed once per view from its layout resource and reused for every
     * button of that style.
     */
    private val containedAttrs: AttributeSet =
        inflateAttributes(
            themedContext.resources,
            R.layout.action_button_contained
        )
    private val outlinedAttrs: AttributeSet =
        inflateAttributes(
            themedContext.resources,
            R.layout.action_button_outlined
        )
    private val textAttrs: AttributeSet =
        inflateAttributes(
            themedContext.resources,
            R.layout.action_button_text
        )

    /**
     * The text size is in pixels from the body text style. Text is limited to one line, ellipsized
     * at the end.
     */
    private fun createButton(attr: AttributeSet?): MaterialButton {
        return MaterialButton(themedContext, attr).apply {
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_PX, styleable.textTextStyle.size)
            setTypeface(null, styleable.textTextStyle.typeface)
            CustomFontManager.getInstance(this@ActionItemView.context).applyDefaultFont(this)
            isAllCaps = styleable.textTextStyle.uppercase
            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        }
    }

    /**
     * Branches are checked in order and the first match wins. Unhandled types return null, and
     * container builders drop them.
     */
    private fun createView(element: ActionElement): View? {
        return when (element) {
            is ActionElementViewDefinition -> createFrameChild(element)
            is ClickableActionElement -> createClickableView(element)
            is LinearDefinition -> createLinearLayout(element)
            is TextActionElement -> createTextElement(element)
            is ImageActionElement -> createImageView(element)
            is ProgressActionElement -> createProgressView(element)
            is PlaceHolderActionElement -> createPlaceholderView(element)
            is ButtonActionElement -> createButtonView(element)
            else -> null
        }
    }

    /**
     * Only the three text placeholder kinds map to a style; any other kind returns null.
     */
    private fun createTextForKind(kind: PlaceHolderType): TextView? {
        val style = when (kind) {
            PlaceHolderType.Text -> styleable.textTextStyle
            PlaceHolderType.TextTitle -> styleable.titleTextStyle
            PlaceHolderType.TextSubtitle -> styleable.subtitleTextStyle
            else -> null
        }
        return style?.let { style -> createStyledTextView(style) }
    }

    /**
     * Text alignment follows the view's gravity, and text direction follows the locale.
     */
    private fun createStyledTextView(style: TextStyle): TextView {
        return AzimovTextView(context).apply {
            isAllCaps = style.uppercase
            setTextSize(TypedValue.COMPLEX_UNIT_PX, style.size)
            setTypeface(null, style.typeface)
            textAlignment = TEXT_ALIGNMENT_GRAVITY
            textDirection = View.TEXT_DIRECTION_LOCALE
        }
    }

    /**
     * Wraps one element as a direct child of this FrameLayout. Existing layout params are copied
     * so width and height are kept. Margins and gravity are then added as FrameLayout params.
     */
    private fun createFrameChild(
        definition: ActionElementViewDefinition
    ): View? {
        val view = createView(definition.element)
        if (view != null) {
            applyPadding(view, definition.element.padding)
            val layoutParams = view.layoutParams ?: FrameLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            )
            view.layoutParams = FrameLayout.LayoutParams(layoutParams).apply {
                applyMargins(this, definition.element.margin)
                gravity = toGravity(definition.element.layout.gravity)
            }
        }
        return view
    }

    /**
     * Children that createView cannot build are skipped through mapNotNull.
     */
    private fun createLinearLayout(
        linear: LinearDefinition
    ): View {
        val views = linear.children.mapNotNull { child ->
            val view = createView(child)
            view?.apply {
                layoutParams = (layoutParams ?: FrameLayout.LayoutParams(
                    WRAP_CONTENT, WRAP_CONTENT)
                ).let { params ->
                    LinearLayout.LayoutParams(params).apply {
                        gravity = toGravity(child.layout.gravity)
                        // Required takes no extra space. Remaining space is split by weight, so
                        // with one High and one Low child, the Low child gets two thirds.
                        weight = when (child.layout.weight) {
                            Weight.Required -> 0f
                            Weight.Low -> 2f
                            Weight.High -> 1f
                        }
                        applyMargins(this, child.margin)
                    }
                }
                // Children copy this view's direction so start and end gravity match the
                // container.
                layoutDirection = this@ActionItemView.layoutDirection
            }
            view
        }
        return LinearLayout(context).also { layout ->
            layout.layoutDirection =  layoutDirection
            layout.layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(linear.layout.width),
                toLayoutSize(linear.layout.height)
            )
            layout.orientation = when (linear.orientation) {
                LinearDefinition.Orientation.Horizontal -> LinearLayout.HORIZONTAL
                LinearDefinition.Orientation.Vertical -> LinearLayout.VERTICAL
            }
            for (view in views) {
                layout.addView(view)
            }
        }
    }

    /**
     * The button style only selects which parsed attribute set the MaterialButton is created with.
     */
    private fun createButtonView(buttonElement: ButtonActionElement): View {
        val attrs = when (buttonElement.type) {
            ButtonActionElement.ButtonStyle.Contained -> containedAttrs
            ButtonActionElement.ButtonStyle.Outlined -> outlinedAttrs
            ButtonActionElement.ButtonStyle.Text -> textAttrs
        }
        val button = createButton(attrs).apply {
            text = buttonElement.text
            icon = buttonElement.icon?.loadDrawable(this@ActionItemView.context)
        }
        // Contained buttons are recolored only when both color and onColor are set; otherwise the
        // style's colors remain.
        when (buttonElement.type) {
            ButtonActionElement.ButtonStyle.Contained -> {
                val color = buttonElement.color
                val onColor = buttonElement.onColor
                if (color != null && onColor != null) {
                    button.setBackgroundColor(color)
                    button.setTextColor(onColor)
                    button.iconTint = ColorStateList.valueOf(onColor)
                    button.strokeColor = ColorStateList.valueOf(onColor)
                    button.rippleColor = ColorStateList.valueOf(onColor)
                }
            }
            // Outlined and text buttons use the single color for text, stroke, icon tint and
            // ripple.
            ButtonActionElement.ButtonStyle.Outlined,
            ButtonActionElement.ButtonStyle.Text -> {
                val color = buttonElement.color
                if (color != null) {
                    button.rippleColor = ColorStateList.valueOf(color)
                    button.strokeColor = ColorStateList.valueOf(color)
                    button.iconTint = ColorStateList.valueOf(color)
                    button.setTextColor(color)
                }
            }
        }
        // Without an action the button is shown disabled.
        val action = buttonElement.action
        if (action != null) {
            button.setOnClickListener {
                actionOnClickListener(action)
            }
        } else {
            button.isEnabled = false
        }
        return button.apply {
            // Gravity positions the text inside the button, not the button in its parent.
            gravity = toGravity(buttonElement.layout.gravity)
            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(buttonElement.layout.width),
                toLayoutSize(buttonElement.layout.height)
            )
            minimumHeight =
                this@ActionItemView.resources.getDimension(
                    R.dimen.action_button_min_height
                ).toInt()
            // Padding is applied last, so it replaces any padding that the style attributes set.
            applyPadding(this, buttonElement.padding)
        }
    }

    /**
     * The click listener is set whether or not tapping is enabled; tappingEnabled only controls
     * the ripple background.
     */
    private fun createClickableView(clickable: ClickableActionElement): View? {
        val view = createView(clickable.element)
        if (view != null) {
            // A resource id of 0 passed to setBackgroundResource leaves the view with no
            // background.
            val ripple = if (clickable.tappingEnabled) {
                TypedValue().also {
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        it,
                        true
                    )
                }.resourceId
            } else 0
            view.setOnClickListener {
                actionOnClickListener(clickable.action)
            }
            view.setBackgroundResource(ripple)
        }
        return view
    }

    private fun createImageView(imageElement: ImageActionElement): View {
        // Sizes come from the image style in pixels; MatchParent on either axis replaces the fixed
        // value.
        var imageSize = when (imageElement.imageType) {
            ImageActionElement.ImageType.Icon -> styleable.imageStyle.icon
            ImageActionElement.ImageType.Small -> styleable.imageStyle.small
            ImageActionElement.ImageType.Large -> styleable.imageStyle.large
        }
        var width = imageSize.width.toInt()
        var height = imageSize.height.toInt()
        if (imageElement.layout.width == Size.MatchParent) {
            width = MATCH_PARENT
        }
        if (imageElement.layout.height == Size.MatchParent) {
            height = MATCH_PARENT
        }
        return ImageView(context).also { view ->
            view.contentDescription = imageElement.altText
            applyPadding(view, imageElement.padding)
            view.layoutParams = ViewGroup.LayoutParams(width, height)
            // Compares by enum declaration order, so every type declared after Icon is loaded
            // asynchronously, and Icon is loaded synchronously.
            if (imageElement.imageType > ImageActionElement.ImageType.Icon) {
                loadIconAsync(view, imageElement.image)
            } else {
                // Icons are centered without scaling, given a minimum size, and tinted before
                // display.
                view.minimumWidth = resources.getDimension(R.dimen.action_icon_min_width).toInt()
                view.minimumHeight = resources.getDimension(R.dimen.action_icon_min_height).toInt()
                view.scaleType = ImageView.ScaleType.CENTER
                val drawable = imageElement.image.loadDrawable(context)
                imageElement.tint?.also {
                    drawable?.setTint(it.toInt())
                }
                view.setImageDrawable(drawable)
            }
        }
    }

    private fun createPlaceholderView(placeholder: PlaceHolderActionElement): View? {
        val stringRes = context.getString(R.string.action_placeholder_text)
        val kind = placeholder.type

        // For text and button kinds, WRAP_CONTENT is -2; it is stored as -2.0 and converted back
        // to -2 below.
        val size = when (kind) {
            PlaceHolderActionElement.PlaceHolderType.Icon -> styleable.imageStyle.icon
            PlaceHolderActionElement.PlaceHolderType.ImageSmall -> styleable.imageStyle.small
            PlaceHolderActionElement.PlaceHolderType.ImageLarge -> styleable.imageStyle.large
            PlaceHolderActionElement.PlaceHolderType.Text,
            PlaceHolderActionElement.PlaceHolderType.TextTitle,
            PlaceHolderActionElement.PlaceHolderType.TextSubtitle,
            PlaceHolderActionElement.PlaceHolderType.Button -> SizeF(WRAP_CONTENT.toFloat(), WRAP_CONTENT.toFloat())
        }

        var width = size.width.toInt()
        var height = size.height.toInt()

        // Override with dimen resources if Icon type
        if (kind == PlaceHolderActionElement.PlaceHolderType.Icon) {
            width = resources.getDimension(R.dimen.action_placeholder_icon_width).toInt()
        } else if (placeholder.layout.width == Size.MatchParent) {
            width = MATCH_PARENT
        }

        if (kind == PlaceHolderActionElement.PlaceHolderType.Icon) {
            height = resources.getDimension(R.dimen.action_placeholder_icon_height).toInt()
        } else if (placeholder.layout.height == Size.MatchParent) {
            height = MATCH_PARENT
        }

        // Image kinds and Icon become a plain View filled only with the placeholder color.
        val view = when (kind) {
            PlaceHolderActionElement.PlaceHolderType.Button -> {
                createButton(containedAttrs)
            }
            PlaceHolderActionElement.PlaceHolderType.Text,
            PlaceHolderActionElement.PlaceHolderType.TextTitle,
            PlaceHolderActionElement.PlaceHolderType.TextSubtitle -> {
                createTextForKind(kind)
            }
            else -> View(context)
        }

        // Button placeholders also pass this check, because MaterialButton is a TextView, so they
        // show the placeholder text too.
        if (view is TextView) {
            view.text = stringRes
            view.setTextColor(context.getColor(R.color.action_placeholder_text_color))
        }

        if (view != null) {
            applyPadding(view, placeholder.padding)
            view.contentDescription = stringRes
            view.setBackgroundColor(styleable.placeholderStyle.color)
            view.layoutParams = ViewGroup.LayoutParams(width, height)
            // Starts the placeholder animation immediately on the new view.
            view.startAnimation(
                AnimationUtils.loadAnimation(
                    view.context,
                    R.anim.action_placeholder
                )
            )
        }
        return view
    }

    private fun createProgressView(progressElement: ProgressActionElement): View {
        val kind = progressElement.type
        // Spinner kinds and bar kinds are inflated from different layouts.
        val layout = when (kind) {
            ProgressActionElement.ProgressType.SpinnerIcon,
            ProgressActionElement.ProgressType.SpinnerSmall,
            ProgressActionElement.ProgressType.SpinnerLarge -> R.layout.action_progress_spinner
            ProgressActionElement.ProgressType.BarIndeterminate,
            ProgressActionElement.ProgressType.BarDeterminate -> R.layout.action_progress_bar
        }

        val inflater = LayoutInflater.from(context)
        // Inflating with this as the root but without attaching only gives the XML layout params a
        // parent type.
        val view = inflater.inflate(layout, this, false) as ProgressBar

        val size = when (kind) {
            ProgressActionElement.ProgressType.SpinnerIcon -> styleable.progressStyle.icon
            ProgressActionElement.ProgressType.SpinnerSmall -> styleable.progressStyle.small
            ProgressActionElement.ProgressType.SpinnerLarge -> styleable.progressStyle.large
            else -> null
        }


        // Spinners take their size from the progress style; bars use the element's layout size.
        // MatchParent overrides either.
        var width = if (size != null) size.width.toInt()
                    else toLayoutSize(progressElement.layout.width)
        var height = if (size != null) size.height.toInt()
                     else toLayoutSize(progressElement.layout.height)

        if (progressElement.layout.width == Size.MatchParent) {
            width = MATCH_PARENT
        }
        if (progressElement.layout.height == Size.MatchParent) {
            height = MATCH_PARENT
        }

        progressElement.progress?.also {
            // The value is set before the indeterminate flag; only BarDeterminate shows it.
            view.progress = it.toInt()
        }
        view.isIndeterminate = kind != ProgressActionElement.ProgressType.BarDeterminate

        // The tint goes to whichever drawable is visible: the indeterminate one or the progress
        // one.
        progressElement.color?.also { color ->
            if (view.isIndeterminate) {
                view.indeterminateTintList = ColorStateList.valueOf(color.toInt())
            } else {
                view.progressTintList = ColorStateList.valueOf(color.toInt())
            }
        }

        view.contentDescription = progressElement.altText
        applyPadding(view, progressElement.padding)

        // Replaces the layout params that came from inflation.
        view.layoutParams = ViewGroup.LayoutParams(width, height)

        return view
    }

    private fun createTextElement(
        textElement: TextActionElement
    ): View {
        val textStyle = when (textElement.type) {
            TextActionElement.TextType.Title -> styleable.titleTextStyle
            TextActionElement.TextType.Subtitle -> styleable.subtitleTextStyle
            TextActionElement.TextType.Text -> styleable.textTextStyle
        }

        return createStyledTextView(textStyle).also { view ->
            view.text = textElement.text
            // An element tint takes priority over the style's color.
            view.setTextColor(textElement.tint ?: textStyle.color)
            // An empty listener makes the text clickable, so taps on it are consumed here and do
            // not reach an enclosing clickable view.
            view.setOnClickListener {}
            view.gravity = toGravity(textElement.textGravity)
            view.layoutParams = ViewGroup.LayoutParams(
                toLayoutSize(textElement.layout.width),
                toLayoutSize(textElement.layout.height)
            )
            applyPadding(view, textElement.padding)
        }
    }

    /**
     * The weak reference keeps a pending load from holding the ImageView. The callback runs on the
     * main looper and skips setting the image if the view has been collected.
     */
    private fun loadIconAsync(imageView: ImageView, icon: Icon) {
        val imageViewRef = WeakReference(imageView)
        icon.loadDrawableAsync(
            imageView.context.applicationContext,
            {
                // Check if ImageView is still alive before setting drawable
                val weakImageView = imageViewRef.get()
                weakImageView?.setImageDrawable(it)
            },
            Handler(Looper.getMainLooper()),
        )
    }

    companion object {
        /**
         * Moves the parser to the first start tag so the returned AttributeSet holds the root
         * element's attributes; with no start tag it stops at the end of the document.
         */
        private fun inflateAttributes(
            resources: Resources,
            resId: Int
        ): AttributeSet {
            val parser = resources.getLayout(resId)
            var type: Int = parser.next()
            while (type != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT
            ) {
                type = parser.next()
            }
            return Xml.asAttributeSet(parser)
        }
    }
}
