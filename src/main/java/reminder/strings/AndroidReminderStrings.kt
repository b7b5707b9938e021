/*
 * Each text comes from requireString, which is given a SEMANTICS_ key and a string resource. The
 * three texts that take an argument pass that result to String.format as a pattern, so its
 * placeholder receives the timeframe or the session title.
 */
package reminder.strings

import app.res2.requireString
import com.selbero.azimov.R

/**
 * The reminder's texts from the event's semantics, with the app's strings as fallback.
 */
class AndroidReminderStrings : ReminderStrings {
    /**
     * These are getters rather than stored values, so every read calls requireString again and
     * returns whatever it gives at that moment.
     */
    override val onLabel: String
        get() = requireString("SEMANTICS_reminder_on", R.string.reminder_on)

    override val offLabel: String
        get() = requireString("SEMANTICS_reminder_off", R.string.reminder_off)

    override val disabledLabel: String
        get() = requireString("SEMANTICS_reminder_disabled", R.string.reminder_disabled)

    override val removedMessage: String
        get() = requireString("SEMANTICS_reminder_removed", R.string.reminder_removed)

    override fun getSetSuccessMessage(timeframe: String): String =
        String.format(requireString("SEMANTICS_reminder_set", R.string.reminder_set), timeframe)

    override fun getPushTitle(timeframe: String): String =
        String.format(requireString("SEMANTICS_reminder_push_title", R.string.reminder_push_title), timeframe)

    override fun getPushMessage(sessionTitle: String): String =
        String.format(requireString("SEMANTICS_reminder_push_message", R.string.reminder_push_message), sessionTitle)
}
