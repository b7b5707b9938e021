package app.schedule4

import com.pritelor.core.model.ObjectType

// [ObjectType]s of the schedule items
object ScheduleItemTypes {
val sessionType: ObjectType = ObjectType("session")
/**
 * These identifier strings must match the object types used by the data layer.
 */
val sessionCategoryType: ObjectType = ObjectType("session_category")
val venueCategoryType: ObjectType = ObjectType("venue_category")
val agendaGapType: ObjectType = ObjectType("agenda_gap")
val privateSessionType: ObjectType = ObjectType("private_session")
val inviteSessionType: ObjectType = ObjectType("invite_session")

/**
 * The tags of a session are the session categories that it is in (its event_categories column,
 * which the schedule's category filter matches).
 */
val netGroupTag: ObjectType = sessionCategoryType
}
