package contact

import app.contactme.ContactMeResult
import io.reactivex.Observable

/**
 * Represents a repository that contacts Me
 */
interface ContactMeRepository {
    /**
     * Both objId and eventCode are required, while name and email may be null.
     */
    fun contactMe(objId: String, name: String?, email: String?, eventCode: String): Observable<ContactMeResult>
}
