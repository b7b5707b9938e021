/*
 * Tests ContactMeRepositoryImpl against a SessionLoader fake that records each object id it is
 * asked for and returns a canned Observable.
 */
package contact

import app.contactme.ContactMeResult
import app.sessions2.SessionLoader
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

/** The contact-me request's rules: what is refused before the service is called, and a failed call. */
class ContactMeRepositoryTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    private fun repository(answer: Observable<ContactMeResult>) = ContactMeRepositoryImpl(object : SessionLoader {
        override fun contactMe(objId: String, title: String?, email: String?, eventCode: String): Observable<ContactMeResult> {
            calls.add(objId)
            return answer
        }
    })

    @Test
    fun blankObjectOrEventIsRefusedWithoutCallingTheService() {
        val repository = repository(Observable.just(ContactMeResult(true)))
        repository.contactMe(" ", null, null, "EVT").test().await().assertError(Exception::class.java)
        repository.contactMe("ses-1002", null, null, "").test().await().assertError(Exception::class.java)
        // An empty list shows that both refusals happen before the loader is reached.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun failedServiceCallAnswersUnsuccessful() {
        // The loader's error is turned into an unsuccessful result that completes, rather than
        // passed on as an error.
        repository(Observable.error(IllegalStateException("offline")))
            .contactMe("exh-301", "Hello", "ada@example.org", "EVT")
            .test().await().assertValue(ContactMeResult(false)).assertComplete()
        assertEquals(listOf("exh-301"), calls)
    }
}
