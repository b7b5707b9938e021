/*
 * Builds a row of action item views whose measuring, layout and item clicks are delegated to a
 * pluggable LayoutManager, with an overflow image button that opens an ActionPopup. On
 * construction it reads two groups of theme attributes: one for the row and its overflow button
 * and popup, and one handed to the view provider for styling each item. The styles are read before
 * the overflow button is built and before the default manager is attached. setActions binds
 * actions through the provider and manager, then refreshes any open popup after the next layout.
 * Clicking the overflow button fills the popup from the manager's visibleActions.
 */
package com.pritelor.actions.integration.view

import action3.Action2
import action3.ActionType
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.max
import actions.menu.ActionItemView
import actions.menu.ActionPopup
import actions.menu.ActionRowController
import actions.menu.ActionViewProvider
import ui.R

/**
 * A [ViewGroup] that shows a set of [Action2]-provided Views, laid out by its [LayoutManager],
 * together with an overflow button that opens a popup of actions.
 */
class ActionViewRow(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /*
    Global, theme-based styles
     */
    val styleable: Styleable
    /**
     * Row-level values read once from the theme in the first init block and never reread, so later
     * theme changes do not reach an existing row.
     */
    data class Styleable(
        val iconStyle: IconStyle,
        val smallStyle: SmallStyle,
        val overflowStyle: OverflowStyle,
        val popupStyle: PopupStyle
    )
    data class IconStyle(val width: Float)
    data class SmallStyle(val width: Float)
    /**
     * Used when building overflowView: the icon is tinted, the padding is applied to all four
     * sides, and the width becomes the button's fixed layout width.
     */
    data class OverflowStyle(
        val icon: Drawable?,
        val tint: Int,
        val foreground: Drawable?,
        val padding: Float,
        val width: Float
    )
    data class PopupStyle(val width: Float, val padding: Float)

    /**
     * Item styling read from the ActionItemView attributes; the recycler setter passes it to each
     * provider that is assigned.
     */
    val actionViewStyleable: ActionItemView.Styleable

    init {
        // The attribute array must be recycled, so the build runs inside try/finally and recycle()
        // happens even if a lookup throws.
        styleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionViewRow, 0, 0).run {
            try {
                // getDimension returns a pixel value already scaled for the display, and falls
                // back to the library dimension when the attribute is absent.
                val iconStyle = getDimension(
                    R.styleable.ActionViewRow_iconWidth,
                    resources.getDimension(R.dimen.action_icon_width)
                ).let {
                    IconStyle(it)
                }

                val smallStyle = getDimension(
                    R.styleable.ActionViewRow_smallWidth,
                    resources.getDimension(R.dimen.action_small_width)
                ).let {
                    SmallStyle(it)
                }

                val overflowIcon = try {
                    // An unset attribute makes getDrawable return null, and !! turns that into a
                    // NullPointerException, which the catch treats like any other lookup failure
                    // and replaces with the default overflow icon.
                    getDrawable(R.styleable.ActionViewRow_overflowIcon)!!
                } catch (e: RuntimeException) {
                    context.getDrawable(R.drawable.ic_overflow)
                }

                val overflowForeground = try {
                    getDrawable(R.styleable.ActionViewRow_overflowForeground)!!
                } catch (e: RuntimeException) {
                    // Fallback foreground: the theme's borderless selectable background. If it
                    // cannot be resolved, resourceId stays 0, getDrawable throws, and the button
                    // simply gets no foreground.
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackgroundBorderless,
                        typedValue,
                        true
                    )

                    try {
                        context.getDrawable(typedValue.resourceId)
                    } catch (e: RuntimeException) {
                        null
                    }
                }

                val overflowTint = getColor(R.styleable.ActionViewRow_overflowTint, context.getColor(R.color.overflow_tint))
                val overflowPadding = getDimension(
                    R.styleable.ActionViewRow_overflowPadding,
                    resources.getDimension(R.dimen.overflow_padding)
                )
                val overflowWidth = getDimension(
                    R.styleable.ActionViewRow_overflowWidth,
                    resources.getDimension(R.dimen.overflow_width)
                )

                val overflowStyle = OverflowStyle(
                    icon = overflowIcon,
                    tint = overflowTint,
                    foreground = overflowForeground,
                    padding = overflowPadding,
                    width = overflowWidth,
                )

                // The popup width and padding come from the row's attributes, with library
                // dimensions as defaults.
                val popupWidth = getDimension(R.styleable.ActionViewRow_popupWidth, resources.getDimension(R.dimen.popup_width))

                val popupPadding = getDimension(R.styleable.ActionViewRow_popupPadding, resources.getDimension(R.dimen.popup_padding))
                val popupStyle = PopupStyle(popupWidth, popupPadding)

                Styleable(iconStyle, smallStyle, overflowStyle, popupStyle)
            } finally {
                recycle()
            }
        }

        // A second array for the ActionItemView attributes, read with the same attrs so one XML
        // tag can style both the row and its items.
        actionViewStyleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionItemView, 0, 0).run {
            try {
                // Image sizing: icon, small and large.
                val iconSizes = ActionItemView.ImageStyle(
                    SizeF(
                        getDimension(R.styleable.ActionItemView_iconWidth, resources.getDimension(R.dimen.action_icon_width)),
                        getDimension(R.styleable.ActionItemView_iconHeight, resources.getDimension(R.dimen.action_icon_height))
                    ),
                    SizeF(
                        getDimension(R.styleable.ActionItemView_imageSmallSize, resources.getDimension(R.dimen.action_image_small_size)),
                        getDimension(R.styleable.ActionItemView_imageSmallSize, resources.getDimension(R.dimen.action_image_small_size))
                    ),
                    SizeF(

                        getDimension(R.styleable.ActionItemView_imageLargeSize, resources.getDimension(R.dimen.action_image_large_size)),
                        getDimension(R.styleable.ActionItemView_imageLargeSize, resources.getDimension(R.dimen.action_image_large_size))
                    ),
                )

                // Progress sizing: icon, small and large.
                val smallSizes = ActionItemView.ProgressStyle(
                    SizeF(
                        getDimension(R.styleable.ActionItemView_progressIconSize, resources.getDimension(R.dimen.action_progress_icon_size)),
                        getDimension(R.styleable.ActionItemView_progressIconSize, resources.getDimension(R.dimen.action_progress_icon_size))
                    ),
                    SizeF(
                        getDimension(R.styleable.ActionItemView_progressSmallSize, resources.getDimension(R.dimen.action_progress_small_size)),
                        getDimension(R.styleable.ActionItemView_progressSmallSize, resources.getDimension(R.dimen.action_progress_small_size))
                    ),
                    SizeF(
                        getDimension(R.styleable.ActionItemView_progressLargeSize, resources.getDimension(R.dimen.action_progress_large_size)),
                        getDimension(R.styleable.ActionItemView_progressLargeSize, resources.getDimension(R.dimen.action_progress_large_size))
                    )
                )

                // textSize becomes the title size, textMargin the subtitle size and
                // smallTextMargin the plain text size, each falling back to its own dimension
                // resource.
                val textSize =
                    getDimension(R.styleable.ActionItemView_titleTextSize, resources.getDimension(R.dimen.action_title_text_size))
                val textMargin =
                    getDimension(R.styleable.ActionItemView_subtitleTextSize, resources.getDimension(R.dimen.action_subtitle_text_size))
                val smallTextMargin = getDimension(
                    R.styleable.ActionItemView_textSize,
                    resources.getDimension(R.dimen.action_text_size)
                )

                // All three uppercase flags are off unless the attribute enables them.
                val primaryEnabled = getBoolean(R.styleable.ActionItemView_titleUppercase, false)
                val secondaryEnabled = getBoolean(R.styleable.ActionItemView_subtitleUppercase, false)
                val smallEnabled = getBoolean(R.styleable.ActionItemView_textUppercase, false)

                val textTypedValue = TypedValue()
                // resolveRefs is true, so resourceId holds the color resource behind
                // textColorPrimary, which serves as the title color fallback.
                context.theme.resolveAttribute(
                    android.R.attr.textColorPrimary,
                    textTypedValue,
                    true
                )

                val textColor = getColor(
                    R.styleable.ActionItemView_textColor,
                    context.getColor(textTypedValue.resourceId)
                )

                // This reuses and overwrites textTypedValue, so the title color must already be
                // read above before the plain-text fallback is resolved here.
                context.theme.resolveAttribute(
                    android.R.attr.textColor,
                    textTypedValue,
                    true
                )
                // Reads the same ActionItemView_textColor attribute as the title color; only the
                // fallback differs, so a set attribute gives both styles the same color.
                val smallTextColor = getColor(
                    R.styleable.ActionItemView_textColor,
                    context.getColor(textTypedValue.resourceId)
                )

                val secondaryTextTypedValue = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.textColorSecondary,
                    secondaryTextTypedValue,
                    true
                )

                val secondaryTextColor = getColor(
                    R.styleable.ActionItemView_subtitleTextColor,
                    context.getColor(
                        secondaryTextTypedValue.resourceId,
                    )
                )

                // When the attributes are absent, the title typeface defaults to 1, and the
                // subtitle and plain typefaces default to 0.
                val textStyle = getInteger(R.styleable.ActionItemView_titleTypeface, 1)
                val secondaryTextStyle = getInteger(R.styleable.ActionItemView_subtitleTypeface, 0)
                val smallTextStyle = getInteger(R.styleable.ActionItemView_textTypeface, 0)

                val text = ActionItemView.TextStyle(
                    size = textSize,
                    uppercase = primaryEnabled,
                    color = textColor,
                    typeface = textStyle
                )

                // The subtitle text style.
                val secondary = ActionItemView.TextStyle(
                    size = textMargin,
                    uppercase = secondaryEnabled,
                    color = secondaryTextColor,
                    typeface = secondaryTextStyle
                )

                // The plain text style.
                val small = ActionItemView.TextStyle(
                    size = smallTextMargin,
                    uppercase = smallEnabled,
                    color = smallTextColor,
                    typeface = smallTextStyle
                )

                // Colors
                val iconTint =
                    getColor(R.styleable.ActionItemView_placeholderColor, context.getColor(R.color.action_placeholder_background))
                // The placeholder color falls back to the library's placeholder background color.
                val colors = ActionItemView.PlaceholderStyle(iconTint)

                ActionItemView.Styleable(
                    imageStyle = iconSizes,
                    progressStyle = smallSizes,
                    titleTextStyle = text,
                    subtitleTextStyle = secondary,
                    textTextStyle = small,
                    placeholderStyle = colors,
                )
            } finally {
                recycle()
            }
        }
    }

    /**
     * Measures and lays out the items; defaults to an [ActionRowController].
     */
    var layoutManager: LayoutManager = ActionRowController()
        set(value) {
            // The field is assigned before attachTo so the manager sees itself as the row's
            // current layoutManager if it reads it back.
            field = value

            value.attachTo(this)

            // Passes any existing click callback to the new manager, so swapping managers keeps
            // item clicks wired.
            actionOnClick?.let { field.setActionClickListener(it) }
        }

    /**
     * Provides the views for the actions; [setActions] does nothing until it is set.
     */
    var recycler: ActionViewProvider? = null
        set(value) {
            field = value

            // Gives the provider a back-reference to this row and the item styles; assigning null
            // skips both.
            value?.actionRowView = this
            value?.styleable = actionViewStyleable
        }

    /**
     * Optional callback: if set, this will automatically wire up clickable items within the
     * managed action row.
     */
    var actionOnClick: ((Action2) -> Unit)? = null
        set(value) {
            field = value
            // Clearing the callback installs a no-op listener, so the manager's items stop calling
            // the old callback.
            value?.let { layoutManager.setActionClickListener(it) }
                ?: layoutManager.setActionClickListener { }
        }

    val overflowView: View = ImageView(context).apply {
        // styleable is already assigned here because Kotlin runs init blocks and property
        // initializers in declaration order, and the first init block comes before this property.
        val style = styleable.overflowStyle

        // The icon is mutated before setTint, so the tint stays on this view's copy and does not
        // reach other users of the same resource.
        style.icon?.mutate()?.setTint(style.tint)

        setImageDrawable(style.icon)
        val padding = style.padding.toInt()
        setPadding(padding, padding, padding, padding)
        foreground = style.foreground
        // The button starts hidden; showActions hides it again whenever there is nothing to show.
        visibility = GONE

        this.contentDescription = context.getString(R.string.overflow_content_description)

        // The width is fixed from the overflow style and the height matches the parent's.
        layoutParams = LayoutParams(style.width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

        // Bound reference to the row's private handler, so a click opens the popup with the
        // manager's current visible actions.
        setOnClickListener(::onOverflowClick)
    }

    /**
     * Popup listing the actions, anchored to [overflowView]; cleared when it is dismissed.
     */
    private var overflowPopup: ActionPopup? = null

    /**
     * Types of the actions in the row.
     */
    private var items: List<ActionType> = emptyList()

    init {
        // The property initializer skips the setter, so the default manager is attached here,
        // after every other property has been initialized.
        layoutManager.attachTo(this)
    }

    /**
     * Sizes the row from the [LayoutManager.measure] result plus padding, merging the measured
     * states of the visible children.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A hidden row reports 0×0 and never asks the manager to measure.
        if (visibility == GONE) {
            setMeasuredDimension(0, 0)

            return
        }

        val size = layoutManager.measure(
            this,
            widthMeasureSpec,
            heightMeasureSpec
        )

        // Visible children's states are merged so that a child's too-small flag reaches the row's
        // own measured size.
        var childState = 0

        val count: Int = childCount
        if (count > 0) {
            for (i in 0 until count) {
                val child = getChildAt(i)

                if (child.visibility != GONE) {
                    childState = combineMeasuredStates(childState, child.measuredState)
                }
            }
        }

        // For example, a manager size of 200 wide with 8 px padding on each side gives 216; under
        // an AT_MOST 180 spec, resolveSizeAndState returns 180 with MEASURED_STATE_TOO_SMALL set.
        val measuredWidth = max(
            (size.width + paddingLeft + paddingRight),
            suggestedMinimumWidth
        ).let {
            resolveSizeAndState(it, widthMeasureSpec, childState)
        }

        val measuredHeight = max(
            (size.height + paddingTop + paddingBottom),
            suggestedMinimumHeight
        ).let{
            // Height states are stored shifted by MEASURED_HEIGHT_STATE_SHIFT, so the merged child
            // state is shifted before it is resolved against the height spec.
            resolveSizeAndState(it, heightMeasureSpec, childState shl MEASURED_HEIGHT_STATE_SHIFT)
        }

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Delegates layout to the [LayoutManager].
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The bounds are passed through unchanged, and the manager positions every child itself.
        layoutManager.layoutItems(changed, l, t, r, b)
    }

    /**
     * Shows the row and hands the [Map] of [ActionType] to [Action2] to the [layoutManager] through the
     * [recycler]. After the next layout, an existing overflow popup is updated with the manager's
     * visible actions, or dismissed and emptied if there are none.
     */
    fun setActions(actions: Map<ActionType, Action2>) {
        // Without a provider the call returns early: the row stays as it was and nothing is bound.
        val recycler = recycler ?: return

        // Made visible before binding, because onMeasure reports 0×0 while the row is GONE.
        visibility = VISIBLE

        layoutManager.bindActions(recycler, actions)

        // A one-shot listener: the popup is updated only after the next layout, when the manager's
        // visibleActions reflect the new bindings.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val visibleActions = layoutManager.visibleActions

                // An empty visible list closes any open popup and clears its contents; otherwise
                // an existing popup is refilled in place, and no popup is created here.
                if (visibleActions.isEmpty()) {
                    overflowPopup?.dismiss()
                    overflowPopup?.setActions(emptyMap())
                } else {
                    overflowPopup?.setActions(visibleActions.associateBy { it.type })
                }

                // The listener removes itself, so each setActions call triggers at most one popup
                // update.
                removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Shows the manager's visible actions in the overflow popup.
     */
    private fun onOverflowClick(view: View) {
        // The popup lists exactly what the manager reports as visible, not the full map given to
        // setActions.
        showActions(
            layoutManager.visibleActions
        )
    }

    /**
     * Hides the overflow view when there is nothing to show; otherwise replaces a popup that is not
     * showing with a new one and fills it with [actions].
     */
    private fun showActions(actions: List<Action2>) {
        if (actions.isEmpty()) {
            // With nothing to list, no popup opens; the button is hidden and the row is laid out
            // again without it.
            overflowView.visibility = GONE

            requestLayout()

            return
        }

        var popup = overflowPopup

        // A popup that exists but is no longer showing is dismissed and dropped so a fresh one is
        // built below; a showing popup is kept and only refilled.
        if (popup != null && !popup.isShowing()) {
            popup.dismiss()
            overflowPopup = null

            popup = null
        }

        // A new popup anchors to the overflow button and clears the field when dismissed, so the
        // next click builds a new popup.
        overflowPopup = (
            overflowPopup ?: ActionPopup(context, this).apply {
                setOnDismissListener {
                    overflowPopup = null
                }
                setAnchor(overflowView)
            }
        )

        // Keyed by type, later entries replace earlier ones: for [a of X, b of Y, c of X] the
        // popup receives {X to c, Y to b}.
        overflowPopup?.setActions(actions.associateBy { it.type })
    }

}
