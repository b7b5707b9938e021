package reminderstate

/**
 * Where a reminder action stands: idle before loading, loading, ready to toggle, or done with a
 * message to show or an error.
 */
sealed class ReminderActionState {
    object Idle : ReminderActionState()
    object Loading : ReminderActionState()
    object Toggle : ReminderActionState()
    data class Message(val message: String?) : ReminderActionState()
    data class Error(val cause: Throwable?) : ReminderActionState()
}
