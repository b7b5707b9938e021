/*
 * Pairs an object identifier with a reminder status that defaults to null.
 */
package app.reminder

import com.pritelor.core.model.ObjectIdentifier

data class Reminder(
    val objectIdentifier: ObjectIdentifier,
    val status: ReminderStatus? = null
)
