package app.filters.screen

import android.view.View
import app.filters2.FilterStrings
import app.schedule3.ScheduleConfig
import app.ui.style.FilterStyleSpec
import io.reactivex.Observable

/**
 * One on-screen filter control; the fragment binds it once, then listens to its outputs.
 */
interface FilterView {
    fun getView() : View
    fun setSelection(source: Any?)
    val selectionOutput: Observable<Any>
    /**
     * Defaults to null, meaning the view emits no state changes and nothing is subscribed.
     */
    fun getStateOutput(): Observable<Any>? = null
    fun bind(
        title: String,
        semantics: FilterStrings,
        style: FilterStyleSpec,
        source: Any?,
        state: Any?,
        tracker: ScheduleConfig,
    )
}
