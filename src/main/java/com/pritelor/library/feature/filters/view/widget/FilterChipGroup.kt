/*
 * Creates filter chips one at a time and turns each chip's checked changes into (id, checked)
 * pairs on one shared stream. addChip inflates a chip, applies the optional style spec and font,
 * and adds the chip both to the group and to an internal list. It then pipes the chip's RxBinding
 * checked changes into a shared subject, refreshing the accessibility description on each change.
 * The internal list backs the checked count and the bulk check operation.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.schedule.AppLayouts
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import app.ui.style.FilterStyleSpec
import com.jakewharton.rxbinding3.widget.checkedChanges
import app.util.CustomFontManager
import app.util2.setContentDescriptionText

open class FilterChipGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChipGroup(context, attrs, defStyleAttr) {

    /**
     * Read only inside addChip, so it must be set before chips are added; chips added while it is
     * null keep the inflated layout's colors.
     */
    var theme: FilterStyleSpec? = null

    private val selectionSubject: PublishSubject<Pair<String, Boolean>> = PublishSubject.create()
    val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject

    private val chips = mutableListOf<Chip>()

    open val checkedCount: Int get() = chips.count { it.isChecked }

    open fun addChip(id: String, name: String): Chip {
        val chip = createChip()
        chip.text = name
        theme?.run {
            chip.setTextColor(this.getAllowanceUncheckedIconTints())
            chip.chipBackgroundColor = this.getAllowanceCheckedIconTints()
            chip.chipStrokeColor = this.getSecondaryIconTints()
        }
        chip.setContentDescriptionText(chip.isChecked, name)
        CustomFontManager.getInstance(context).applyDefaultFont(chip)
        addView(chip)
        chips += chip
        // RxBinding emits the current checked value as soon as this subscribes, and a
        // PublishSubject does not replay it, so only subscribers already attached see each chip's
        // initial pair.
        chip.checkedChanges()
            .doOnNext { checked -> chip.setContentDescriptionText(checked, name) }
            .map { checked -> id to checked }
            .subscribe(selectionSubject)
        return chip
    }

    protected open fun createChip(): Chip {
        return LayoutInflater.from(context).inflate(
            AppLayouts.FILTER_CHIP,
            this,
            false) as Chip
    }

    /**
     * With no chips both sides are zero, so an empty group counts as all checked.
     */
    open fun allChecked(): Boolean = checkedCount == chips.size

    open fun setAllChecked(checked: Boolean) {
        chips.forEach { it.isChecked = checked }
    }


}
