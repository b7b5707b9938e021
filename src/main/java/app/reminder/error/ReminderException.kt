package app.reminder.error

/**
 * A reminder could not be read, saved or changed.
 */
class ReminderException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
