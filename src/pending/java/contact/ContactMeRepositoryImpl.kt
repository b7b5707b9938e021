package contact

import app.contactme.ContactMeResult
import app.sessions2.SessionLoader
import es.r_2
import ht.a_2

open class ContactMeRepositoryImpl(private val service: SessionLoader) : ContactMeRepository {

    override fun contactMe(
        objId: String,
        name: String?,
        email: String?,
        eventCode: String
    ): r_2<AttendeeObject> =
        if (objId.isBlank() || eventCode.isBlank()) {
            // A blank object ID or event code fails straight away, so the service is never called
            // with them.
            r_2.N(Exception("Object ID or event code is not provided."))
        } else {
            // Any error from the service is turned into a result with AttendeeObject(false) rather
            // than a failure.
            service.contactMe(objId, name, email, eventCode)
                .N0(a_2.c())
                .v0(::fallbackResult)
        }

    /**
     * The error is dropped, so callers cannot tell a failed call from a negative answer.
     */
    private fun fallbackResult(e: Throwable): AttendeeObject {
        return AttendeeObject(false)
    }
}
