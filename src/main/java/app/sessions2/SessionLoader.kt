package app.sessions2

import app.contactme.ContactMeResult
import io.reactivex.Observable

interface SessionLoader {
    /**
     * Sends a contact-me request about the object; title and email may be null.
     */
    fun contactMe(objId: String, title: String?, email: String?, eventCode: String): Observable<ContactMeResult>
}
