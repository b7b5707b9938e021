/*
 * A collapsible panel with a clickable header: clicking the header flips `expanded`, and its
 * setter runs animateExpansion only when the value really changes. Expanding or collapsing
 * measures the content container at the current width, cancels any animators still running, then
 * starts three at once: arrow rotation, container height and arrow tint. ExpansionAnimatorListener
 * finishes the job by hiding the container or releasing its fixed height. Counter, select-all and
 * accessibility texts come from the optional semantics object and are null when it is absent.
 */
package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import app.filters2.FilterStrings
import app.schedule.R
import app.util2.setContentDescriptionText

open class ExpandableView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, var semantics: FilterStrings? = null) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null)

    protected var indicatorAnimator: Animator? = null
    protected var panelAnimator: Animator? = null
    protected var colorAnimator: Animator? = null
    /**
     * Built with a default label, then relabelled by setAccessibilityText on every expansion
     * change.
     */
    protected val headerPanelAccessibilityDelegate: HeaderAccessibilityDelegate = HeaderAccessibilityDelegate(context.getString(R.string.expand_description))

    /**
     * Both arrow colors start at 0 and are only read when an expansion or collapse runs, so
     * callers set them beforehand.
     */
    @ColorInt var expanderOpenColor: Int = 0
    @ColorInt var expanderClosedColor: Int = 0
    @ColorInt var countTextColor: Int? = null
    var selectAllColorStateList: ColorStateList? = null

    val titleText: TextView
    protected val counterText: TextView
    protected val toggleImage: ImageView
    protected val contentLayout: FrameLayout
    protected val contentContainer: RelativeLayout
    protected val selectAllCheckBox: CheckBox
    protected val headerPanel: ConstraintLayout

    open var count: Int = 0
        set(count) {
            // A count of zero or less clears the counter text, but the content description below
            // is still set for every value.
            if (count > 0) {
                counterText.text = semantics?.getFilterResultsCount(count)
                countTextColor?.let { counterText.setTextColor(it) }
            } else {
                counterText.text = ""
            }
            counterText.contentDescription = semantics?.getAppliedFiltersCount(count)
            field = count
        }

    open var expanded: Boolean = false
        set(value) {
            // animateExpansion runs before the field is stored, so inside it `expanded` still
            // returns the previous state.
            if (field != value) {
                animateExpansion(value)
                field = value
            }
        }

    var onExpansionListener: ((Boolean) -> Unit)? = null

    init {
        View.inflate(context, R.layout.expandable_view, this)

        titleText = findViewById(R.id.title_text)
        counterText = findViewById(R.id.counter_text)
        toggleImage = findViewById(R.id.toggle_image)
        // expanderClosedColor is still its default here, because property setters can only run
        // after construction.
        toggleImage.setColorFilter(expanderClosedColor)
        contentLayout = findViewById(R.id.content_layout)
        contentContainer = findViewById(R.id.content_container)
        selectAllCheckBox = findViewById(R.id.check_box_select_all)
        headerPanel = findViewById(R.id.header_panel)

        headerPanel.setOnClickListener { onHeaderClick(it) }

        ViewCompat.setAccessibilityDelegate(headerPanel, headerPanelAccessibilityDelegate)
        setAccessibilityText(false)
        // setAccessibilityText(false) just stored a null description when semantics is null, so
        // the default label is restored here.
        if (semantics == null) headerPanelAccessibilityDelegate.setDescription(context.getString(R.string.expand_description))

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.ExpandableView, 0, 0)
        try {
            // Attributes missing from the XML fall back to the inflated TextView's own size and
            // style.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.ExpandableView_titleSize, titleText.textSize))
            titleText.setTypeface(null, ta.getInt(R.styleable.ExpandableView_titleTypeface, titleText.typeface.style))
        } finally {
            ta.recycle()
        }
    }

    private fun onHeaderClick(view: View) {
        expanded = !expanded
    }

    private fun onPanelHeightChanged(animation: ValueAnimator) {
        // The cast holds because the panel animator is built with ValueAnimator.ofInt.
        val value = animation.animatedValue as Int
        val layoutParams = contentContainer.layoutParams
        // Re-assigning the params makes the container request a new layout on each animation
        // frame.
        layoutParams?.height = value 
        contentContainer.layoutParams = layoutParams
    }

    private fun onToggleColorChanged(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        toggleImage.setColorFilter(value)
    }

    open fun addContentView(contentView: View) {
        contentLayout.addView(contentView)
    }

    open fun setSelectAllClickListener(onClickListener: OnClickListener) {
        selectAllCheckBox.setOnClickListener(onClickListener)
        selectAllCheckBox.visibility = View.VISIBLE
        selectAllCheckBox.buttonTintList = selectAllColorStateList
        selectAllCheckBox.text = semantics?.getSelectAllTitle()
        selectAllCheckBox.setContentDescriptionText(selectAllCheckBox.isChecked, selectAllCheckBox.context.getString(R.string.select_all_checkbox_content_description))
    }

    protected open fun animateExpansion(expand: Boolean) {
        setAccessibilityText(expand)
        // && binds tighter than ||, so a collapse always animates. An expand animates only once
        // the view is attached and has a width; otherwise it takes the else branch.
        if (parent != null && width != 0 || !expand) {
            // Cancelling fires onAnimationEnd of the old panel listener, which may set the
            // container to GONE; the VISIBLE assignment below runs afterwards and wins.
            indicatorAnimator?.cancel()
            panelAnimator?.cancel()
            colorAnimator?.cancel()

            // The arrow turns a half turn when open and back to 0 when closed, starting from its
            // current rotation.
            val indicatorTargetValue = if (expand) 180f else 0f
            indicatorAnimator = ObjectAnimator.ofFloat(toggleImage, View.ROTATION, indicatorTargetValue).apply {
                start()
            }

            // A height spec of 0 means UNSPECIFIED, so measuredHeight is the content's natural
            // height at exactly this view's width.
            contentContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
            val fullHeight = contentContainer.measuredHeight

            // For example, with a natural height of 300px, expanding animates the height 0→300 and
            // collapsing animates 300→0.
            val panelHeights = if (expand) Pair(0, fullHeight) else Pair(fullHeight, 0)
            val (panelStartHeight, panelEndHeight) = panelHeights
            if (expand) {
                contentContainer.visibility = View.VISIBLE
            }
            panelAnimator = ValueAnimator.ofInt(panelStartHeight, panelEndHeight).apply {
                addUpdateListener(this@ExpandableView::onPanelHeightChanged)
                addListener(ExpansionAnimatorListener(expand, this@ExpandableView))
                start()
            }
            // ArgbEvaluator blends each color channel separately, so the tint fades between the
            // two colors rather than jumping.
            val colorTargets = if (expand) Pair(expanderClosedColor, expanderOpenColor) else Pair(expanderOpenColor, expanderClosedColor)
            val (startColor, endColor) = colorTargets
            colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).apply {
                addUpdateListener(this@ExpandableView::onToggleColorChanged)
                start()
            }

            onExpansionListener?.invoke(expand)
        } else {
            // Not laid out yet: show the expanded state without animating
            contentContainer.visibility = View.VISIBLE
            toggleImage.rotation = 180f
            toggleImage.setColorFilter(expanderOpenColor)
            onExpansionListener?.invoke(expand)
        }
    }

    protected fun setAccessibilityText(expand: Boolean) {
        // With no semantics both branches give null, and the delegate then labels the click action
        // with an empty string.
        val description = if (expand) semantics?.getCollapseDescription() else semantics?.getExpandDescription()
        toggleImage.contentDescription = context.getString(R.string.toggle_panel_image_description)
        headerPanelAccessibilityDelegate.setDescription(description)
    }

    open fun setSelectAllCheckedState(checked: Boolean) {
        selectAllCheckBox.isChecked = checked
        selectAllCheckBox.setContentDescriptionText(checked, context.getString(R.string.select_all_checkbox_content_description))
    }

    protected class HeaderAccessibilityDelegate(private var text: String?) : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View?, info: AccessibilityNodeInfoCompat?) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // The action label is read whenever node info is built, so a later setDescription
            // changes what is announced next time.
            info?.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, text ?: ""))
        }

        fun setDescription(description: String?) {
            text = description
        }
    }

    private class ExpansionAnimatorListener(private val expand: Boolean, private val view: ExpandableView) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            // The height was animated to 0, so GONE also removes the container from layout after a
            // collapse.
            if (!expand) {
                view.contentContainer.visibility = View.GONE
            } else {
                val layoutParams = view.contentContainer.layoutParams
                // Switching back to WRAP_CONTENT from the last animated pixel height lets the
                // container follow later changes in its content's size.
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT 
                view.contentContainer.layoutParams = layoutParams
            }
        }

    }

    protected companion object
}
