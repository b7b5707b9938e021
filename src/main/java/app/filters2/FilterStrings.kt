/*
 * Supplies the user-visible texts of the filter screens. Fixed labels go through
 * ClassNameHelper.getStringOrResource, pairing a key name with a bundled string resource of the
 * same name. Count texts are chosen from plural resources through the application context that
 * Controller returns.
 */
package app.filters2

import com.selbero.azimov.Controller
import app.res2.ClassNameHelper
import schedule.R

open class FilterStrings {
    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     * For example, 3 picks the English "other" form with 3 filled in, and 1 picks the "one" form.
     */
    open fun getSelectedFiltersCount(count: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.selected_filters_count, count, count)
    }

    open fun getFiltersTitle(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_title", R.string.SEMANTICS_filters_title)
    }

    open fun getApplyAllButtonText(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_apply_button_text_all", R.string.SEMANTICS_filters_apply_button_text_all)
    }

    open fun getApplyNoneButtonText(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_apply_button_text_none", R.string.SEMANTICS_filters_apply_button_text_none)
    }

    open fun getCollapseDescription(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_collapse_description", R.string.SEMANTICS_filters_collapse_description)
    }

    open fun getViewErrorSubtitle(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_view_error_subtitle", R.string.SEMANTICS_filters_view_error_subtitle)
    }

    open fun getEmptyViewErrorTitle(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_empty_view_error_title", R.string.SEMANTICS_filters_empty_view_error_title)
    }

    open fun getExpandDescription(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_expand_description", R.string.SEMANTICS_filters_expand_description)
    }

    open fun getAppliedMenuItemText(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_menu_item_text_applied", R.string.SEMANTICS_filters_menu_item_text_applied)
    }

    open fun getNotAppliedMenuItemText(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_menu_item_text_not_applied", R.string.SEMANTICS_filters_menu_item_text_not_applied)
    }

    open fun getResetText(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_reset", R.string.SEMANTICS_filters_reset)
    }

    /**
     * Unlike the other keys here, this key carries the schedulev2 prefix, so it must be set under
     * that name to change the text.
     */
    open fun getSelectAllTitle(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_schedulev2_filters_select_all_title", R.string.SEMANTICS_schedulev2_filters_select_all_title)
    }

    /**
     * This text and the time-zone text below label the temporal filter, which
     * DefaultScheduleConfig.isTemporalFilterEnabled can switch off.
     */
    open fun getTemporalFilterSubtitle(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_temporal_filter_subtitle", R.string.SEMANTICS_filters_temporal_filter_subtitle)
    }

    open fun getTemporalFilterTimezone(): String {
        return ClassNameHelper.getStringOrResource("SEMANTICS_filters_temporal_filter_timezone", R.string.SEMANTICS_filters_temporal_filter_timezone)
    }

    /**
     * This uses the same quantity-and-argument pattern as getSelectedFiltersCount, over the
     * applied_filters_count plural resource.
     */
    open fun getAppliedFiltersCount(count: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.applied_filters_count, count, count)
    }

    /**
     * This is the same pattern over the filter_results_count plurals, so 0 results still goes
     * through plural selection rather than a separate empty text.
     */
    open fun getFilterResultsCount(count: Int): String {
        return Controller.getAppContext().resources.getQuantityString(R.plurals.filter_results_count, count, count)
    }
}
