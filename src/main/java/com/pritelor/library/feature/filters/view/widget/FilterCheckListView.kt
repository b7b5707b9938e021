/*
 * Renders a list of filter tree items as titled groups, where childless items become checkable
 * text rows and items with children become expandable sections holding a chip group. bind must run
 * first: it clears earlier state, checks the input, inflates the layout and builds every row.
 * setSelection and user clicks then change the checkables that are registered in checkMap by item
 * id. Each change republishes the ids of all checked entries through selectionOutput. Expand and
 * collapse toggles are folded into a running map from id to expanded, which is exposed as
 * stateOutput.
 */
package com.pritelor.library.feature.filters.view.widget

import app.util2.setContentDescriptionText
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.filter3.FilterTreeItem
import com.jakewharton.rxbinding3.view.clicks
import app.schedule3.ScheduleConfig
import app.filters.screen.FilterView
import app.util.CustomFontManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import app.schedule.AppLayouts
import app.schedule.StyleIds
import app.schedule.ViewIds
import app.filters2.FilterStrings
import app.ui.style.FilterStyleSpec

@SuppressLint("ViewConstructor")
open class FilterCheckListView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: LinearLayout(context, attrs, defStyleAttr), FilterView {

	override val view: View
		get() = this

	protected open lateinit var theme: FilterStyleSpec
	protected open lateinit var semantics: FilterStrings
	protected open lateinit var filterLayout: LinearLayout

	protected open val selectionChangedSubject = PublishSubject.create<List<String>>()
	override lateinit var selectionOutput: Observable<Any>
	override var stateOutput: Observable<Any>? = null
	/**
	 * Holds every checkable that createLeafView and createTreeItemView register, keyed by item id;
	 * publishSelection and setSelection walk it, so a duplicate id keeps only the last one put.
	 */
	protected open val checkMap: MutableMap<String, Checkable> = mutableMapOf()
	protected open val disposables = CompositeDisposable()

	protected val materialContext = ContextThemeWrapper(context, StyleIds.filterCheckList)

	/**
	 * Carries (item id, expanded) pairs from section headers; stateOutput folds them into a map.
	 */
	protected open val stateSubject = PublishSubject.create<Pair<String, Boolean>>()

	@Suppress("UNCHECKED_CAST")
	override fun bind(title: String, semantics: FilterStrings, theme: FilterStyleSpec, sourceData: Any, startingState: Any?, config: ScheduleConfig) {

		// Clears subscriptions, rows and boxes from any earlier bind so chip-group listeners from a
		// previous tree stop firing into this view's subjects and only the new tree is shown.
		disposables.clear()
		removeAllViews()
		checkMap.clear()

		// Anything but a list of FilterTreeItem returns before any layout is inflated, leaving the
		// view empty.
		if (sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) return

		// Starting state is optional, but when given it must be a map from String to Boolean, or
		// bind stops here.
		if (startingState != null) {
			if (startingState !is Map<*, *>) return
			if (!startingState.keys.all { it is String }) return
			if (!startingState.values.all { it is Boolean }) return
		}

		this.theme = theme
		this.semantics = semantics

		val inflater = LayoutInflater.from(context)
		inflater.inflate(AppLayouts.filterCheckList, this, true)

		filterLayout = findViewById(ViewIds.llCheckList)

		val filterItems = sourceData.map { it as FilterTreeItem }

		// With no items the view hides itself, and the selection stream completes at once without
		// emitting.
		if (filterItems.isEmpty()) {
			selectionOutput = Observable.empty()
			visibility = View.GONE
			return
		}

		selectionOutput = selectionChangedSubject.cast(Any::class.java)

		// scan emits its seed first, so a subscriber gets the starting map before any toggle; for
		// example, seed {a=true} followed by the pair (b,false) gives {a=true, b=false}, and a
		// later (a,false) overwrites a.
		val startingState = startingState as? Map<String, Boolean> ?: mapOf()
		stateOutput = stateSubject.scan(startingState) { s: Map<String, Boolean>, pair: Pair<String, Boolean> ->
			s + mapOf(pair)
		}.cast(Any::class.java)

		val groupedDataMap = groupByName(filterItems, title)

		groupedDataMap.forEach { entry ->
			val groupName = if (entry.key.isEmpty()) title else entry.key
			val groupData = entry.value
			if (groupData.isNotEmpty()) {
				val view = createGroupView(groupName, inflater, groupData, startingState, config)
				filterLayout.addView(view)
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun setSelection(newValue: Any) {

		// Anything but a list of strings is ignored; listed ids with no matching checkable are
		// skipped, and checkables that are not listed are unchecked.
		if (newValue !is List<*> || !newValue.all { it is String }) return

		val list = newValue as List<String>

		checkMap.forEach {
			val check = list.contains(it.key)
			// Only checkables whose state differs are written.
			if (check != it.value.isChecked) {
				it.value.isChecked = check
			}
		}

		// Publishes once after all changes, even when nothing changed.
		publishSelection()
	}

	protected open fun createTreeItemView(treeItem: FilterTreeItem, startingState: Boolean, config: ScheduleConfig): View {

		val chipGroup = FilterChipGroup(materialContext)
		chipGroup.theme = theme
		// Each child is registered under its own id, so a chip's checked state is published
		// together with the leaf rows.
		treeItem.children.forEach { checkMap.put(it.id, chipGroup.addChip(it.id, it.name)) }

		val expandableView = ExpandableView(context, semantics = semantics)
		expandableView.addContentView(chipGroup)

		val handler = CheckBoxClickHandler(chipGroup)

		// add checkbox if we've got at least the minimum required Number of Checkable Children
		if (treeItem.children.size >= config.filterSelectAllMinCount) {
			expandableView.selectAllColorStateList = theme.trackColors
			expandableView.setSelectAllClickListener { view -> handler.onCheckClicked(view) }
		}

		expandableView.expanderClosedColor = theme.selectedTextColor
		expandableView.expanderOpenColor = theme.rippleColor
		expandableView.countTextColor = theme.borderColor
		expandableView.titleText.text = treeItem.name
		expandableView.titleText.contentDescription = treeItem.name
		expandableView.expanded = startingState
		// Each expand or collapse reports this item's id and new state to stateSubject, which
		// feeds stateOutput.
		expandableView.onExpansionListener = {
			val pair = treeItem.id to it
			stateSubject.onNext(pair)
		}

		// Kept in disposables so that clearing them at the next bind stops this chip group's
		// updates.
		disposables += chipGroup.selectionOutput.subscribe {
			updateExpandableHeader(expandableView, chipGroup, it)
		}

		return expandableView
	}

	/**
	 * Republishes the whole selection, then syncs the header count and the select-all box with the
	 * chip group; the change pair itself is not read.
	 */
	private fun updateExpandableHeader(expandableView: ExpandableView, chipGroup: FilterChipGroup, change: Pair<String, Boolean>) {
		publishSelection()
		expandableView.count = chipGroup.checkedCount
		expandableView.setSelectAllCheckedState(chipGroup.allChecked())
	}

	protected open fun createGroupView(title: String, inflater: LayoutInflater, groupItems: List<FilterTreeItem>, startingState: Map<String, Boolean>, config: ScheduleConfig): View? {

		// Inflated with no parent, so the layout params of the XML root are not applied.
		var groupView = inflater.inflate(AppLayouts.groupLayout, null, false)

		groupView?.let {
			it.findViewById<TextView>(ViewIds.groupTitle)?.let { textView ->
				textView.text = title
				textView.contentDescription = title
				textView.setTextColor(theme.paddingStart)
				textView.setBackgroundColor(theme.elevation)
			}

			val layout = it.findViewById<LinearLayout>(ViewIds.llCheckList)
			groupItems.forEach { item ->
				val leafView =
					if (item.children.isEmpty()) createLeafView(item, inflater, layout) else createTreeItemView(item, startingState[item.id] ?: false, config)

				layout.addView(leafView)
			}
		}
		return groupView
	}

	protected open fun groupByName(sourceDataList: List<FilterTreeItem>, defaultGroupName: String): Map<String, MutableList<FilterTreeItem>> {
		// A LinkedHashMap keeps first-seen order, so groups appear in the order of their first
		// item.
		val groupedDataMap = LinkedHashMap<String, MutableList<FilterTreeItem>>()
		sourceDataList.forEach { item ->
			val groupTitle = item.groupName
			val groupData: MutableList<FilterTreeItem> = groupedDataMap[groupTitle] ?: mutableListOf()
			groupData.add(item)
			groupedDataMap.put(groupTitle, groupData)
		}
		return groupedDataMap
	}

	protected open fun createLeafView(treeItem: FilterTreeItem, inflater: LayoutInflater, layout: ViewGroup): View? {
		val leafLayout = AppLayouts.leafLayout
		val view = inflater.inflate(leafLayout, layout, false)

		view?.let {
			val checkedTextView: CheckedTextView = it.findViewById(ViewIds.checkedText)
			val checkMarkDrawable = theme.getAllowanceDrawableWithTint(checkedTextView.context)
			checkedTextView.checkMarkDrawable = checkMarkDrawable
			checkedTextView.text = treeItem.name
			checkedTextView.contentDescription = treeItem.name
			checkedTextView.setTextColor(theme.paddingEnd)
			CustomFontManager.getInstance(checkedTextView.context).applyDefaultFont(checkedTextView)

			checkedTextView.setContentDescriptionText(checkedTextView.isChecked, treeItem.name)

			// A click anywhere on the inflated row toggles its check, not only a click on the
			// text.
			it.clicks().subscribe {
				onItemToggled(checkedTextView, treeItem)
			}

			checkMap.put(treeItem.id, checkedTextView)
		}
		return view
	}

	private fun onItemToggled(checkedTextView: CheckedTextView, item: FilterTreeItem) {
		// The toggle comes first, so the published list and the content description both read the
		// new state.
		checkedTextView.toggle()
		publishSelection()
		checkedTextView.setContentDescriptionText(checkedTextView.isChecked, item.name)
	}

	protected open fun publishSelection() {
		// Collects the ids of checked entries, leaf rows and chips alike, in checkMap's insertion
		// order.
		val checked = checkMap
				.filter { it.value.isChecked }
				.toList().map { it.first }
		selectionChangedSubject.onNext(checked)
	}

	private class CheckBoxClickHandler(private val filterChipGroup: FilterChipGroup) {
		/**
		 * Select-all copies the box's new checked state onto every chip in the group; a view that
		 * is not a CheckBox makes the cast throw.
		 */
		fun onCheckClicked(view: View) {
			val check = view as CheckBox
			val allChecked = check.isChecked
			filterChipGroup.setAllChecked(allChecked)
		}
	}
}
