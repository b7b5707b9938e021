/*
 * Shows one expandable filter section whose options are chips, and reports which option ids are
 * checked. bind resets earlier content, validates the item list and optional expanded flag, and
 * builds a FilterChipGroup inside an ExpandableView. Each chip change then re-emits the full
 * checked id list and refreshes the section's count and select-all box. checkMap links item ids to
 * chips, and both setSelection and notifySelectionChanged read it. Expansion toggles are forwarded
 * on stateOutput.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import app.schedule.AppLayouts
import app.schedule.StyleIds
import app.schedule.ViewIds
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import app.filter3.FilterTreeItem
import androidx.appcompat.view.ContextThemeWrapper
import app.filters.screen.FilterView
import app.filters2.FilterStrings
import app.schedule3.ScheduleConfig
import app.ui.style.FilterStyleSpec

open class FilterSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterView {

    protected open lateinit var theme: FilterStyleSpec
    protected open lateinit var semantics: FilterStrings

    override lateinit var selectionOutput: Observable<Any>

    override var stateOutput: Observable<Any>? = null

    protected open val selectionChangedSubject: PublishSubject<List<String>> = PublishSubject.create()

    protected open val disposables = CompositeDisposable()

    /**
     * Insertion-ordered, because mutableMapOf is a LinkedHashMap, so emitted id lists follow the
     * item order; with duplicate ids only the last chip is kept here, while both chips stay in the
     * group.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()

    /**
     * Material Chip views require a Material Components theme, so the chip group is built with
     * this wrapper whatever theme this view's own context has.
     */
    protected val materialContext: Context = ContextThemeWrapper(context, StyleIds.DEFAULT_MATERIAL_THEME)

    protected open val stateSubject: PublishSubject<Boolean> = PublishSubject.create()

    @Suppress("unchecked_cast")
    override fun bind(
        title: String,
        semantics: FilterStrings,
        theme: FilterStyleSpec,
        sourceData: Any,
        stateData: Any?,
        config: ScheduleConfig
    ) {
        // Drops subscriptions, the section and its boxes from an earlier bind so old chip groups
        // stop driving this view's outputs.
        disposables.clear()
        removeAllViews()
        checkMap.clear()

        // An empty list passes this check, since all() is true for no elements, and the isEmpty
        // branch below handles it; any other invalid input leaves the section cleared.
        if (sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) {
            return
        }

        if (stateData != null && stateData !is Boolean) {
            return
        }

        this.theme = theme
        this.semantics = semantics

        // Inflate views
        val rootView = LayoutInflater.from(context).inflate(AppLayouts.FILTER_SECTION, this, false)

        // Source data
        val items = sourceData.map { it as FilterTreeItem }

        if (items.isEmpty()) {
            selectionOutput = Observable.empty()
            visibility = GONE
            return
        }

        // Subjects
        selectionOutput = selectionChangedSubject.cast(Any::class.java)
        stateOutput = stateSubject.cast(Any::class.java)

        val isExpanded = stateData as? Boolean ?: false

        val chipGroup = FilterChipGroup(
            context = materialContext
        ).apply {
            this.theme = this@FilterSectionView.theme
            items.forEach { item ->
                checkMap[item.id] = addChip(item.id, item.name)
            }
        }

        val expandableView = rootView.findViewById<ExpandableView>(ViewIds.EXPANDABLE_VIEW)
        expandableView.semantics = semantics
        expandableView.addContentView(chipGroup)

        // Check if select all is permitted
        if (items.size >= config.filterSelectAllMinCount) {
            expandableView.selectAllColorStateList = theme.trackColors
            expandableView.setSelectAllClickListener { view ->
                val checkBox = view as CheckBox
                // Each chip whose state changes emits on its own, so checking all of three
                // unchecked chips a, b and c produces the lists [a], [a, b], [a, b, c] in turn.
                chipGroup.setAllChecked(checkBox.isChecked)
            }
        }

        // Set the field styling
        expandableView.apply {
            this.expanderClosedColor = theme.selectedTextColor
            this.expanderOpenColor = theme.rippleColor
            this.countTextColor = theme.borderColor
            this.titleText.text = title
            this.titleText.contentDescription = title
            this.expanded = isExpanded
            this.onExpansionListener = { isExpanded ->
                stateSubject.onNext(isExpanded)
            }
        }

        // Subscribed after all chips exist, so the initial values RxBinding emits while chips are
        // added never reach this block; only later changes update the outputs.
        disposables += chipGroup.selectionOutput.subscribe {
            notifySelectionChanged()
            expandableView.count = chipGroup.checkedCount
            expandableView.setSelectAllCheckedState(chipGroup.allChecked())
        }

        // Add the child option container to the ViewGroup
        this.addView(rootView)
    }

    @Suppress("unchecked_cast")
    override fun setSelection(newValue: Any) {
        if (newValue !is List<*> || !newValue.all { it is String }) {
            return
        }

        val selection = newValue as List<String>
        // Only chips whose state differs are touched, and each such change fires the chip group
        // subscription above; example: with a checked and b unchecked, selecting [b] emits [] then
        // [b], and the call below emits [b] once more.
        checkMap.forEach {
            val isSelected = selection.contains(it.key)
            if (isSelected != it.value.isChecked) {
                it.value.isChecked = isSelected
            }
        }

        // Makes sure at least one list is emitted even when no chip changed.
        notifySelectionChanged()
    }

    protected open fun notifySelectionChanged() {
        selectionChangedSubject.onNext(checkMap
            .filter { it.value.isChecked }
            .map { it.key }
        )
    }

    override val view: View
        get() = this

}
