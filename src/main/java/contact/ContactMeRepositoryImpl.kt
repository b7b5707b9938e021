/*
 * Sends a contact request through the session loader on the IO scheduler after checking the two
 * required ids.
 */
package contact

import app.contactme.ContactMeResult
import app.sessions2.SessionLoader
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

open class ContactMeRepositoryImpl(private val service: SessionLoader) : ContactMeRepository {

    override fun contactMe(
        objId: String,
        name: String?,
        email: String?,
        eventCode: String
    ): Observable<ContactMeResult> =
        if (objId.isBlank() || eventCode.isBlank()) {
            // Blank input fails at once without calling the service: an objId of "  " emits this
            // error. Name and email may be null.
            Observable.error(Exception("Object ID or event code is not provided."))
        } else {
            // Any error from the service is turned into a result with ContactMeResult(false) rather
            // than a failure.
            service.contactMe(objId, name, email, eventCode)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(::fallbackResult)
        }

    /**
     * The throwable is ignored, so every failure maps to the same result.
     */
    private fun fallbackResult(e: Throwable): ContactMeResult {
        return ContactMeResult(false)
    }
}
