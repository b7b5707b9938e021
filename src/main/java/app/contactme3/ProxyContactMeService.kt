/*
 * Submits a contact-me request for an object through a proxy API and reports the outcome as an
 * RxJava Observable. contactMe first calls onAttached on the attendee API when it is a
 * ProxyAttendeeAuth, then builds the request with the sso id and token from buildRequest. It
 * returns an Observable that does no network work until subscribed, when emitContactMe launches a
 * coroutine on the injected scope, makes the call, and emits one result before completing, or
 * signals an error.
 */
package app.contactme3

import app.contactme.ContactMeResult
import app.proxy.auth.ProxyAttendeeAuth
import app.proxy2.ProxyClient
import app.sessions2.SessionLoader
import app.sync.AttendeeApi
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

open class ProxyContactMeService(
    private val proxyApiServiceProvider: ProxyClient = ProxyClient(authenticated = true),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
): SessionLoader {

    private fun emitContactMe(request: ProxySubmitContactMeRequest, eventCode: String, emitter: ObservableEmitter<ContactMeResult>) {
        coroutineScope.launch {
            try {
                val response = supervisorScope {
                    async {
                        proxyApiServiceProvider
                            .createProxyApi()
                            .submitContactMe(request, eventCode)
                    }.await()
                }
                // The result is true only when the body's requestSuccess equals exactly "Success";
                // a null body or any other value gives false rather than an error.
                emitter.onNext(ContactMeResult(success = response.body()?.requestSuccess == "Success"))
                emitter.onComplete()
            } catch (e: Exception) {
                // tryOnError is used so that an error arriving after the subscriber has disposed
                // is not delivered, rather than being routed to the global handler.
                emitter.tryOnError(e)
            }
        }
    }

    override fun contactMe(
        objId: String,
        title: String?,
        email: String?,
        eventCode: String
    ): Observable<ContactMeResult> {
        (AttendeeApi.getInstance() as? ProxyAttendeeAuth)?.let {
            it.onAttached()
        }
        val contactMeData = ProxyContactMeData(
            objId, title ?: "", ContactMeInterestData(email),
        )
        // The sso credentials are read when contactMe is called, not at subscription, so a late
        // subscriber sends the credentials from that earlier moment.
        val request = proxyApiServiceProvider.buildRequest().run {
            ProxySubmitContactMeRequest(
                ssoId = ssoId,
                ssoToken = ssoToken,
                data = contactMeData
            )
        }
        // Each subscription launches a new request.
        return Observable.create {
            emitContactMe(request, eventCode, it)
        }
    }
}
