/*
 * Each function runs a fresh lookup on every call through ClassNameHelper.getStringOrResource,
 * passing the key and its R.string fallback, and nothing is cached here. @JvmStatic lets Java
 * callers use these as static methods without going through INSTANCE.
 */
package app.localization

import app.res2.ClassNameHelper
import com.selbero.azimov.R

/**
 * The texts of the event picker's error dialogs: each one the settings' "SEMANTICS_" value of
 * its name when the event sets one, else the app's string.
 */
object LocalizedStrings {
    /**
     * Each key is the resource's own name behind the SEMANTICS_ prefix:
     * R.string.pid_picker_past_event_dialog_title is looked up as
     * SEMANTICS_pid_picker_past_event_dialog_title, so a new text needs both names to match.
     */
    @JvmStatic
    fun pidPickerPastEventDialogTitle(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_pid_picker_past_event_dialog_title", R.string.pid_picker_past_event_dialog_title)

    @JvmStatic
    fun pidPickerPastEventDialogText(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_pid_picker_past_event_dialog_text", R.string.pid_picker_past_event_dialog_text)

    @JvmStatic
    fun pidPickerUpcomingEventDialogTitle(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_pid_picker_upcoming_event_dialog_title", R.string.pid_picker_upcoming_event_dialog_title)

    @JvmStatic
    fun pidPickerUpcomingEventDialogText(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_pid_picker_upcoming_event_dialog_text", R.string.pid_picker_upcoming_event_dialog_text)

    @JvmStatic
    fun invalidEventText(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_invalid_event_text", R.string.invalid_event_text)

    @JvmStatic
    fun internetConnectionRequired(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_internet_connection_required", R.string.internet_connection_required)

    @JvmStatic
    fun genericErrorText(): String =
        ClassNameHelper.getStringOrResource("SEMANTICS_generic_error_text", R.string.generic_error_text)
}
