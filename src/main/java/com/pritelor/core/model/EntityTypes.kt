/*
 * Holds shared ObjectType instances, one per entity kind and category kind plus private and invite
 * sessions, so callers reuse these constants.
 */
package com.pritelor.core.model

object EntityTypes {
  val sessionType = ObjectType("session")
  val attendeeType = ObjectType("attendee")
  val venueType = ObjectType("venue")
  val entityType = ObjectType("entity")

  val sessionCategoryType = ObjectType("session_category")
  val attendeeCategoryType = ObjectType("attendee_category")
  val venueCategoryType = ObjectType("venue_category")
  val entityCategoryType = ObjectType("entity_category")

  val privateSessionType = ObjectType("private_session")
  val inviteSessionType = ObjectType("invite_session")
}
