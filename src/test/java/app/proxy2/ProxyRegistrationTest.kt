package app.proxy2

import backend.Backend
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Registering for sessions through the proxy service as ProxyClient builds it, on the backend stand-in. */
class ProxyRegistrationTest {
    private lateinit var backend: Backend
    private lateinit var api: ProxyService

    @Before
    fun start() {
        backend = Backend.start()
        api = Retrofit.Builder().baseUrl(backend.url() + "/")
            .addConverterFactory(MoshiConverterFactory.create()).build()
            .create(ProxyService::class.java)
    }

    @After
    fun stop() = backend.stop()

    /**
     * runBlocking lets the suspend calls run from plain test code; the double !! fails the test on
     * an error reply or empty data.
     */
    private fun signIn(email: String) = runBlocking {
        api.authenticate("v1", "EVT", ProxyAuthRequestBody(email, "azimov-2026")).body()!!.data!!
    }

    private fun register(email: String, session: String, action: String = "register"): String = runBlocking {
        val sso = signIn(email)
        val request = ProxyRegistrationRequest(sso.ssoId!!, sso.ssoToken, ProxyRegistrationRequest.Data(session, "e", null))
        api.updateRegistration("v1", "EVT", action, request).body()!!.data!!.status
    }

    @Test
    fun fullSessionWaitlistsAndCancellingFreesItsPlace() {
        // ses-1002 holds two.
        assertEquals("Registered", register("ada@example.org", "ses-1002"))
        assertEquals("Registered", register("ben@example.org", "ses-1002"))
        // Ada and Ben fill both places, so Chen is waitlisted.
        assertEquals("Waitlisted", register("chen@example.org", "ses-1002"))
        assertEquals("Cancelled", register("ben@example.org", "ses-1002", "cancel"))
        // Ben gets a place again while Ada stays registered, so cancelling did not hand his place
        // to the waitlisted Chen.
        assertEquals("Registered", register("ben@example.org", "ses-1002"))
    }

    @Test
    fun dropSwapReplacesOneRegistrationWithAnother() = runBlocking {
        register("chen@example.org", "ses-1004") // chen: ada holds an invitation too
        val sso = signIn("chen@example.org")
        val swap = ProxyRegistrationDropSwapRequest(sso.ssoId!!, sso.ssoToken, ProxyRegistrationDropSwapRequest.Data(
            add = listOf(ProxyRegistrationDropSwapRequest.Item("ses-1002", "e", null)),
            remove = listOf(ProxyRegistrationDropSwapRequest.Item("ses-1004", "e", null))))
        val data = api.dropSwapRegistration("v1", "EVT", swap).body()!!.data
        // ses-1002 has no registrations on this backend, so the added session comes back
        // Registered and the dropped one Cancelled.
        assertEquals(listOf("ses-1002" to "Registered"), data.added.map { it.objectId to it.status })
        assertEquals(listOf("ses-1004" to "Cancelled"), data.removed.map { it.objectId to it.status })
        // Afterwards Chen's list holds only the added session, and the dropped one is gone.
        val mine = api.getRegistration("v1", "EVT", sso.ssoId!!, sso.ssoToken!!).body()!!.data!!.registrations
        assertEquals(listOf("ses-1002"), mine.map { it.objectId })
    }
}
