/*
 * Wires Airship push into the app: createAirshipConfigOptions builds the listeners and the SDK
 * config, then onAirshipReady gates features on the terms-of-service check, registers those
 * listeners and swaps in two custom actions. OpenDeepLinkAction opens any pushed URI and, when the
 * URI uses the app's own scheme with path /messages, also syncs direct messages.
 * OpenMessageCenterAction turns a push into a navigation URI for the main activity, pointing at
 * one rich push message or at the rich push list.
 */
package com.pritelor.push.urbanairship

import com.urbanairship.actions.ActionArguments as ActionArgs
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.pritelor.core.model.ProductCore
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.messagecenter.actions.MessageCenterAction
import com.urbanairship.push.PushMessage
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import app.events.Nav
import app.extensions.getScreenComponent2
import app.push.NotificationListener
import app.push.PushListener
import app.res2.ResIdsSecond
import app.res2.StringRes
import app.sync.AttendeeMessagingApi
import tos.TermsOfServiceRoute
import tos.TermsOfServiceUseCase
import app.util.AppUtil
import app.util.NotificationChannels

/**
 * Airship builds its config through createAirshipConfigOptions before it calls onAirshipReady, so both listeners are set in
 * createAirshipConfigOptions and must not be read before it runs.
 */
class UAAutopilot : Autopilot() {

    private lateinit var pushListener: PushListener
    private lateinit var airshipNotificationListener: NotificationListener

    override fun onAirshipReady(airship: UAirship) {

        // Each step of the chain is a safe call, so a missing core, screen component or use case
        // yields null. Terms then count as not needed, and the features set in
        // createAirshipConfigOptions stay as they are.
        val termsOfServiceUseCase: TermsOfServiceUseCase? = ProductCore.getInstance()
            ?.getScreenComponent2(TermsOfServiceRoute::class)
            ?.createUseCase()

        val shouldShowTerms = (termsOfServiceUseCase != null && termsOfServiceUseCase.shouldShowTerms())
        if (shouldShowTerms) {
            // While the terms still have to be accepted, the privacy manager's enabled features
            // are set to 0, overriding the value passed to the config builder.
            airship.privacyManager.setEnabledFeatures(0)
        }

        // Register the push and notification listeners
        val pushManager = airship.pushManager
        pushManager.addPushListener(pushListener)
        pushManager.setNotificationListener(airshipNotificationListener)

        // Replace the default actions for open_mc and deep links
        val actionRegistry = airship.actionRegistry
        // Because these are safe calls, a registry that lacks either entry keeps its defaults
        // without any error; only the entries that exist get the custom actions.
        actionRegistry.getEntry("open_mc_action")?.setDefaultAction(OpenMessageCenterAction())
        actionRegistry.getEntry("deep_link_action")?.setDefaultAction(OpenDeepLinkAction())
    }

    private class OpenDeepLinkAction : DeepLinkAction() {

        @SuppressLint("RestrictedApi")
        override fun perform(arguments: ActionArgs): ActionResult {
            val context: Context = Controller.getAppContext()
            val uriString = arguments.value.string
            // A null string value yields no URI, so nothing is started, and the action still
            // returns the argument value.
            val uri = uriString?.let { Uri.parse(it) }
            uri?.let {
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The view intent is started for every URI, whatever its scheme, and the messages
                // sync below runs in addition to it. Example: a URI in the app's deep link scheme
                // with path /messages is opened and also triggers syncDirectMessages.
                context.startActivity(viewIntent)
                if (context.getString(StringRes.deepLinkScheme) == uri.scheme) {
                    val nav = Nav(uri)
                    if ("/messages" == nav.path) {
                        val attendeeMessagingApi = AttendeeMessagingApi.getInstance()
                        attendeeMessagingApi.syncDirectMessages(context)
                    }
                }
            }
            return ActionResult.newResult(arguments.value)
        }
    }

    /**
     * Action that opens the app's rich push screen.
     */
    private class OpenMessageCenterAction : MessageCenterAction() {

        override fun perform(arguments: ActionArgs): ActionResult {
            val message = arguments.metadata.getParcelable<PushMessage>("com.urbanairship.PUSH_MESSAGE")
            val richPushId = message?.richPushMessageId
            // The ID is null when the metadata carries no push message, and openRichPush then
            // falls back to the list. The activity start is posted to the UI thread, and an empty
            // result is returned at once.
            AppUtil.runOnUiThread { openRichPush(richPushId) }
            return ActionResult.newEmptyResult()
        }

        /**
         * Opens the rich push message, or the rich push list when no ID is given.
         *
         * @param richPushId The rich push ID.
         */
        private fun openRichPush(richPushId: String?) {
            val context: Context = Controller.getAppContext()
            val i = Intent(context, Loader.getMainActivityClass())
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // When AppUtil.hasText accepts the ID, for example "abc", the route is
            // /richpushmessage with serial "abc"; otherwise it is /richpush.
            val nav: Nav =
                if (AppUtil.hasText(richPushId)) Nav("/richpushmessage").apply { setSerial(richPushId) } else Nav(
                    "/richpush"
                )
            i.putExtra("navigation", nav.toUri())
            context.startActivity(i)
        }
    }

    @SuppressLint("LogNotTimber")
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {

        pushListener = PushListener(context)
        airshipNotificationListener = NotificationListener(context)

        // An IllegalArgumentException thrown while reading the strings or building the config is
        // logged as a warning, and a fallback config with production and analytics both off is
        // returned instead.
        return try {
            val developmentAppKey = context.getString(StringRes.developmentAppKey)
            val developmentAppSecret = context.getString(StringRes.developmentAppSecret)

            AirshipConfigOptions.Builder()
                .setProductionAppKey(developmentAppKey)
                .setProductionAppSecret(developmentAppSecret)
                .setAllowedTransports(arrayOf("FCM"))
                .setInProduction(true)
                .setAnalyticsEnabled(true)
                .setEnabledFeatures(255)
                .setNotificationChannel(NotificationChannels.defaultChannelId)
                .setNotificationIcon(ResIdsSecond.notificationIcon)
                .setNotificationLargeIcon(ResIdsSecond.notificationLargeIcon)
                .setUrlAllowList(arrayOf(context.getString(StringRes.pushTag)))
                .build()
        } catch (e: IllegalArgumentException) {
            Log.w("Urban Airship Autopilot", "Config Error: " + e.message)
            AirshipConfigOptions.Builder()
                .setDevelopmentAppKey("--------------------------------")
                .setDevelopmentAppSecret("--------------------------------")
                .setInProduction(false)
                .setAnalyticsEnabled(false)
                .build()
        }
    }
}
