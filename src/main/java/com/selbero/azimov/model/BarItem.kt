/*
 * Builds one bottom-bar entry. A Builder collects the label, icon, tint, tag, click handler and
 * target BottomBarView, and build() hands it to the constructor. The constructor inflates the item
 * layout, finds the icon and label views, applies the settings and appends the item to the bar.
 * The parent must be set before build(), or construction throws. If the icon or label view is
 * missing, it is logged and that part is skipped.
 */
package com.selbero.azimov.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selbero.azimov.view.BottomBarView
import resources.R
import app.util.AppLog
import app.util.ViewUtil

open class BarItem private constructor(builder: Builder) {

    private val itemView: View
    private val tint: Int

    private val icon: ImageView?
    private val label: TextView?

    init {

        val bottomBarView = builder.parent ?: throw IllegalStateException("BarItemBuilder was not attached to a BottomBarView")
        this.itemView = inflateView(bottomBarView)

        // Fall back to the default tint color when none was set
        this.tint = builder.tint ?: ThemeResources.ColorBuilder.create(bottomBarView.context).withDefaultRes(R.color.bottom_bar_tint).colorValue

        this.icon = itemView.findViewById(R.id.bottom_bar_item_icon)
        if (icon == null) {
            AppLog.error(TAG, "ImageView missing from bottom bar view")
        }

        label = itemView.findViewById(R.id.bottom_bar_item_label)
        if (label == null) {
            AppLog.error(TAG, "TextView missing from bottom bar view")
        }

        // Now config all the things
        itemView.tag = builder.tag
        // Icon and label are set only after tint is resolved, because both apply it.
        setIcon(builder.icon, builder.isIconVisible)
        setLabel(builder.label, builder.isLabelVisible)
        // The raw label also becomes the accessibility description, even when the label is hidden.
        itemView.contentDescription = builder.label
        itemView.setOnClickListener(builder.onClickListener)

        addToBar(bottomBarView)
    }

    private fun addToBar(parent: BottomBarView) {
        // Zero width with weight 1 makes every item take an equal share of the bar's width.
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        parent.addItemView(itemView, layoutParams)
        // Adding any item always makes the bar visible.
        parent.visibility = View.VISIBLE
    }

    private fun inflateView(parent: BottomBarView): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.bottom_bar_item, parent, false)
    }

    private fun setIcon(icon: Drawable?, visible: Boolean) {
        // A null icon leaves the image view untouched, so it keeps the visibility the layout gives
        // it.
        if (icon != null) {
            this.icon?.let {
                if (visible) {
                    // Mutate so the tint does not affect other users of the same drawable
                    val mutateIcon = icon.mutate()
                    ViewUtil.applyTintColor(mutateIcon, tint)

                    it.setImageDrawable(icon)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reads and writes go straight to the item view's tag, so it shows the builder's tag set in
     * init.
     */
    var tag: Any?
        private set(data) {
            itemView.tag = data
        }
        get () {
            return itemView.tag
        }

    fun setLabel(label: CharSequence, visible: Boolean) {
        this.label?.let {
            // An empty label changes nothing, not even visibility, so the layout's default state
            // stays.
            if (label.isNotEmpty()) {
                if (visible) {
                    it.setTextColor(tint)
                    it.textSize = ThemeResources.getDimenRes("bottombar_textSize", R.dimen.bottom_bar_text_size)
                    it.setTypeface(null, ThemeResources.getIntegerRes("bottombar_textStyle", R.integer.bottom_bar_text_style))
                    it.text = label
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    open class Builder(val label: CharSequence, val icon: Drawable?) {

        var tag: Any? = null
            private set
        var parent: BottomBarView? = null
            private set
        var tint: Int? = null
            private set
        var onClickListener: View.OnClickListener? = null
            private set

        /**
         * Icon visibility is fixed by whether an icon was given; only the label can be turned off,
         * through disableLabel.
         */
        val isIconVisible: Boolean = icon != null
        var isLabelVisible: Boolean = true
            private set

        open fun tag(data: Any?): Builder {
            this.tag = data
            return this
        }

        open fun setParent(bottomBarView: BottomBarView?): Builder {
            this.parent = bottomBarView
            return this
        }

        /**
         * Each call inflates a new view and adds it to the parent, so calling build twice adds two
         * items.
         */
        open fun build(): BarItem {
            return BarItem(this)
        }

        fun disableLabel(): Builder {
            this.isLabelVisible = false
            return this
        }

        open fun setOnClickListener(clickListener: View.OnClickListener?): Builder {
            this.onClickListener = clickListener
            return this
        }

        /**
         * A Runnable version of the OnClickListener.
         */
        open fun setOnClickRunnable(runnable: Runnable?): Builder {
            // A null runnable clears any listener set earlier, the same as
            // setOnClickListener(null).
            this.onClickListener =
                    if (runnable == null) {
                        null
                    } else {
                        View.OnClickListener { runnable.run() }
                    }

            return this
        }

        fun setTint(tint: Int?) : Builder {
            this.tint = tint
            return this
        }
    }

    companion object {
        private const val TAG = "BarItem"
    }

}
