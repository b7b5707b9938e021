/*
 * Contract for ordering a list of messages, returning the sorted list.
 */
package reminders.messages

import app.message.Message2

interface MessageSorter {

    fun sort(messages: List<Message2>): List<Message2>
}
