/*
 * Shows the current level as text beside a tinted arrow, with a popup list for picking another
 * level. `bind` must run before `selectedLevel` is assigned, because the setter writes into the
 * inflated text view through `config`. `setLevels` builds the popup and installs the click
 * listener, so the view reacts to taps only after a level list has been given. A tap emits the
 * current level on `onOpenObservable` when the popup is closed, then shows the list. Choosing a
 * different level updates `selectedLevel` and emits it on `observable`.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import res.ColorRes
import app.lanbemex.LanbeMexConfig
import app.lanbemex.DimenRes
import app.lanbemex.IdRes
import app.res2.LayoutRes
import com.selbero.azimov.model.ThemeResources
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class LevelSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Kept private so that only this view can push values; outside code subscribes through
     * `observable`.
     */
    private val levelSubject = PublishSubject.create<Int>()
    val observable: Observable<Int> get() = levelSubject
    /**
     * Receives the level that was selected when the popup is opened, not the level picked in it.
     */
    val onOpenObservable = PublishSubject.create<Int>()

    private var levels: List<Int> = ArrayList()

    /**
     * Each assignment also refreshes the title text, so it throws if `bind` has not set `config`
     * and `levelText` yet.
     */
    var selectedLevel = 0
        set(value) {
            field = value
            updateLevelText(value)
        }

    private lateinit var config: LanbeMexConfig
    private lateinit var levelText: TextView

    /**
     * Runs again on every changed level list, replacing the popup, the adapter and this view's
     * click listener.
     */
    private fun createLevelPopup() {
        val levelAdapter = LevelAdapter(context, levels)
        val contentView = LayoutInflater
                .from(context)
                .inflate(LayoutRes.level_list, this, false) as RecyclerView
        contentView.adapter = levelAdapter
        contentView.layoutManager = LinearLayoutManager(context)
        // Measures the list once so its natural height can be capped, and so its measured width is
        // known for the offset used in the click listener.
        contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        var height = contentView.measuredHeight
        val maxHeight = resources.getDimension(DimenRes.level_popup_max_height).toInt()
        // Caps the popup height at the dimension, e.g. a 900 px list with a 600 px cap gets a 600
        // px popup and scrolls inside it.
        if (height > maxHeight) {
            height = maxHeight
        }
        // The final `true` makes the popup focusable, so it takes touches away from the window
        // beneath while it is open.
        val popup = PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, height, true)
        popup.isOutsideTouchable = true
        levelAdapter.onItemClickListener = OnItemClickListener { _, position ->
            val level = levels[position]
            // Picking the level that is already selected only closes the popup and emits nothing.
            if (selectedLevel != level) {
                selectedLevel = level
                emitSelectedLevel(level)
            }
            popup.dismiss()
        }

        val marginRight = resources.getDimension(DimenRes.level_popup_offset).toInt()
        setOnClickListener {
            // The open notification is skipped when the popup is already showing.
            if (!popup.isShowing) {
                onOpenObservable.onNext(selectedLevel)
            }
            // Rebinds all rows so the highlight follows `selectedLevel`, which may have been set
            // from outside since the popup was last shown.
            levelAdapter.notifyDataSetChanged()
            // Anchored to this view's end edge, the popup is shifted left by its own measured
            // width plus the offset dimension.
            PopupWindowCompat.showAsDropDown(
                    popup,
                    this@LevelSelector,
                    -contentView.measuredWidth - marginRight,
                    0,
                    Gravity.END
            )
        }
    }

    private fun emitSelectedLevel(level: Int) {
        levelSubject.onNext(level)
    }

    private fun updateLevelText(level: Int) {
        levelText.text = config.getLevelTitle(level)
    }

    fun bind(config: LanbeMexConfig) {
        this.config = config
        LayoutInflater.from(context).inflate(LayoutRes.level_selector, this, true)
        levelText = findViewById<TextView>(IdRes.txt_level)!!
        levelText.setTextColor(ThemeResources.getColorRes(context, ColorRes.level_text))

        val button = findViewById<ImageView>(IdRes.up_arrow)!!
        button.setColorFilter(ThemeResources.getColorRes(context, ColorRes.level_arrow))
    }

    fun setLevels(levels: List<Int>) {
        // List equality compares contents, so passing an equal list keeps the existing popup.
        if (levels != this.levels) {
            this.levels = levels
            createLevelPopup()
        }
    }

    inner class LevelAdapter(private val mContext: Context, private val data: List<Int>) :
            RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

        var onItemClickListener: OnItemClickListener? = null

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
            val label = holder.label
            label.text = config.getLevelLabel(data[position])

            // The row whose level equals `selectedLevel` gets the selected text and background
            // colors; every other row gets the normal colors.
            if (levels[position] == selectedLevel) {
                holder.label.setTextColor(ThemeResources.getColorRes(context, ColorRes.level_item_selected_text))
                holder.label.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.level_item_selected_background))
            } else {
                holder.label.setTextColor(ThemeResources.getColorRes(context, ColorRes.level_item_text))
                holder.label.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.level_item_background))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
            val view = LayoutInflater.from(mContext).inflate(LayoutRes.level_item, parent, false)
            return LevelViewHolder(view)
        }

        inner class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label: TextView = view as TextView

            init {
                label.setOnClickListener {
                    if (onItemClickListener != null) {
                        // Hands the holder's current adapter position to the listener, which uses
                        // it as an index into `levels`.
                        onItemClickListener!!.onItemClick(label, adapterPosition)
                    }
                }
            }
        }
    }

    /**
     * Declared as a `fun interface` so the lambda in `createLevelPopup` can be passed directly.
     */
    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

    }

}
