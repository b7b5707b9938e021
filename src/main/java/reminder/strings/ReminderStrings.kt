package reminder.strings

/**
 * The texts of the session reminder: its labels, messages and the pushed notification.
 */
interface ReminderStrings {
    val onLabel: String
    val offLabel: String
    val disabledLabel: String
    val removedMessage: String

    fun getSetSuccessMessage(timeframe: String): String

    fun getPushTitle(timeframe: String): String

    fun getPushMessage(sessionTitle: String): String
}
