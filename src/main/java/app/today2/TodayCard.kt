package app.today2

import app.schedule5.DefaultScheduleSessionItem
import schedule2.NamedScheduleItem

/**
 * A card of the Today carousel, which TodayListMapper turns into a list item.
 */
sealed class TodayCard

/** The log-in card: tapping it asks for authentication. */
data class GenericCard(val header: String, val body: String, val action: String) : TodayCard()

/** The card that links to the schedule. */
data class LinkCard(val header: String, val body: String, val action: String) : TodayCard()

/** A session in progress. */
data class SessionCard(val session: DefaultScheduleSessionItem) : TodayCard()

/** Any other schedule item in progress, mapped by its object type. */
data class ScheduleCard(val item: NamedScheduleItem) : TodayCard()
