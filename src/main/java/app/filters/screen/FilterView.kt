/*
 * Contract for a filter widget. bind supplies its content, and setSelection pushes values in.
 * Changes flow out through selectionOutput and through stateOutput, which defaults to null.
 */
package app.filters.screen

import android.view.View
import app.filters2.FilterStrings
import app.schedule3.ScheduleConfig
import app.ui.style.FilterStyleSpec
import io.reactivex.Observable

interface FilterView {
    val view: View
    fun setSelection(source: Any)
    val selectionOutput: Observable<Any>
    val stateOutput: Observable<Any>? get() = null
    fun bind(
        title: String,
        semantics: FilterStrings,
        style: FilterStyleSpec,
        source: Any,
        state: Any?,
        tracker: ScheduleConfig,
    )
}
