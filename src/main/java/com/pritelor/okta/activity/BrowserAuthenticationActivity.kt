/*
 * Runs a browser sign-in in a Custom Tab and passes the redirect back to the shared
 * OktaAttendeeApi. onCreate takes the authorization URL from the statically kept last request.
 * onResume binds to the Custom Tabs service and opens the tab, or opens it straight away if
 * binding fails. The redirect comes back through onNewIntent. A saved flag lets a resume without
 * data count as cancellation, and onDestroy then reports the unfinished flow.
 */
package com.pritelor.okta.activity

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import app.okta.OktaAttendeeApi
import app.sync.AttendeeApi

class BrowserAuthenticationActivity : AppCompatActivity() {

    /**
     * onResume builds customTabsIntent from this builder, and the service callback later adds the
     * new session to the same builder.
     */
    var customTabsBuilder = CustomTabsIntent.Builder()
    lateinit var customTabsIntent: CustomTabsIntent
    /**
     * Only onNewIntent sets this, and only to true, so the value finishAuth receives in onDestroy
     * is null.
     */
    private var authHandled: Boolean? = null
    lateinit var serviceConnection: CustomTabsServiceConnection
    /**
     * Set once the tab is launched and kept in saved state, so onResume does not open a second
     * tab.
     */
    private var authorizationStarted = false
    private var authorizationUrl: String? = ""
    private val authorizer = AttendeeApi.getInstance() as OktaAttendeeApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the flag means a recreated activity treats its return from the browser as a
        // return, not a fresh start.
        if (savedInstanceState != null)
            authorizationStarted = savedInstanceState.getBoolean("authorizationStarted", false)

        // Without a stored request there is no URL to open, so the activity closes.
        authorizationUrl = OktaAttendeeApi.lastRequest?.authorizationUrl
        if (authorizationUrl == null) finish()
    }

    override fun onResume() {
        super.onResume()
        if (!authorizationStarted) {
            customTabsIntent = customTabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF).build()
            serviceConnection = object : CustomTabsServiceConnection() {
                override fun onServiceDisconnected(componentName: ComponentName?) {
                    // No need to do anything here.
                }

                override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                    // Warms up the browser before launch; if no session can be created, the
                    // activity closes instead of opening the tab.
                    customTabsClient.warmup(0L)
                    val session = customTabsClient.newSession(null)
                    if (session != null) {
                        customTabsBuilder.setSession(session)
                        launchCustomTab()
                    } else {
                        finish()
                    }
                }
            }
            // bindCustomTabsService returns false when binding to the package named in the extra
            // fails, and the tab then opens without a session.
            if (!CustomTabsClient.bindCustomTabsService(this, intent.getStringExtra("external_browser_package_name"), serviceConnection))
                launchCustomTab()
        }

        // If authorization has started and intent data is null, we canceled the auth flow.
        if (intent.data == null && authorizationStarted) {
            finish()
        }
    }

    /**
     * The assignment replaces any flags the built intent already had with FLAG_ACTIVITY_CLEAR_TOP
     * only.
     */
    fun launchCustomTab() {
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        customTabsIntent.launchUrl(this, Uri.parse(authorizationUrl))
        authorizationStarted = true
    }

    /**
     * The intent data is sent on as a string along with the stored request and service, and the
     * activity finishes whether or not both were present.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val responseUriString = intent?.data.toString()
        val authResponse = OktaAttendeeApi.lastRequest
        val authService = OktaAttendeeApi.lastService

        if (authResponse != null && authService != null) {
            authHandled = true
            authorizer.handleRedirect(authResponse, authService, responseUriString)
        }
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("authorizationStarted", authorizationStarted)
    }

    /**
     * Runs only on a real destroy, not a configuration change, and only when no redirect was
     * passed on.
     */
    override fun onDestroy() {
        if (!isChangingConfigurations && authHandled != true) {
            authorizer.finishAuth(authHandled)
        }
        super.onDestroy()
    }

    companion object
}
