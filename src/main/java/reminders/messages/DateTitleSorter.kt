/*
 * Sorts messages newest first, breaking ties by title.
 */
package reminders.messages

import app.message.Message2

open class DateTitleSorter : MessageSorter {

    override fun sort(messages: List<Message2>): List<Message2> {
        return messages.sortedWith(compareBy(DateKeySelector, TitleKeySelector))
    }

    private object DateKeySelector : (Message2) -> Comparable<*> {

        override fun invoke(message: Message2): Comparable<*> {
            // Negating the sent time puts the newest first: times 200 and 100 become keys -200 and
            // -100, so 200 sorts first.
            return message.getTimeSent().time.unaryMinus()
        }
    }
    private object TitleKeySelector : (Message2) -> Comparable<*>? {

        override fun invoke(message: Message2): Comparable<*>? {
            // Ties are ordered by title, with null titles sorting before non-null ones.
            return message.title
        }
    }
}
