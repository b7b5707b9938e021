package app.database3

import com.pritelor.core.model.ObjectType

// Constants for the object types associated with sessions
object SessionTypes {
internal val privateSession = ObjectType("private_session")
/**
 * Object type key for invite sessions, alongside privateSession above.
 */
internal val inviteSession = ObjectType("invite_session")
}
