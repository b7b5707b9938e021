/*
 * Supplies the texts for the schedule filters: the count of selected filters as a plural resource,
 * and the title and apply-button texts, each requested from ClassNameHelper with a key string and
 * a string resource id.
 */
package app.filter5

import app.filters2.FilterStrings
import app.res2.ClassNameHelper
import app.schedule.ResourcePlurals
import app.schedule.ResourceStrings
import com.selbero.azimov.Controller

class FilterTexts : FilterStrings() {
    override fun getSelectedFiltersCount(count: Int): String {
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 3 gives the plural form with 3 filled in.
        return Controller.getAppContext().resources.getQuantityString(ResourcePlurals.selected_filters_count, count, count)
    }

    override fun getFiltersTitle() = ClassNameHelper.getStringOrResource("SEMANTICS_schedulev2_filters_title", ResourceStrings.filters_title)
    override fun getApplyAllButtonText() = ClassNameHelper.getStringOrResource("SEMANTICS_schedulev2_filters_apply_button_text_all", ResourceStrings.filters_apply_button_text_all)
    override fun getApplyNoneButtonText() = ClassNameHelper.getStringOrResource("SEMANTICS_schedulev2_filters_apply_button_text_none", ResourceStrings.filters_apply_button_text_none)
}
