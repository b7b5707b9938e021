/*
 * Handles a tapped link by asking the app router to resolve it for the calling activity. The
 * router's callback then either posts an in-app navigation event or passes the URL to another app
 * through a view intent.
 */
package app.sponsorship5

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.events.Nav
import app.extensions.getAppComponent2
import app.router.RouterComponent
import app.routing.RouteStatus
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.CoreModel
import java.lang.ref.WeakReference

object LinkHandler {

    fun openLink(link: String, activity: Activity) {
        val coreModel = CoreModel.getInstance()
        // Without a router the link is dropped and nothing opens.
        val router = coreModel.getAppComponent2(RouterComponent::class).getRouter() ?: return
        // The activity is held weakly, so the router's parameters do not keep it alive.
        val params = mapOf("currentActivity" to WeakReference(activity))
        router.routeUrl(link, params) { context ->
            val appScheme = context.params["appCode"]
            val appEventCode = context.params["eventCode"]
            // Links without an app/event code, or pointing at this app's current event, are navigated in-app
            if (context.status == RouteStatus.Resolved &&
                (appScheme == null && appEventCode == null || appScheme == Nav.getScheme() && appEventCode == context.params["currentEvent"])
            ) {
                ReplaceInfoUtil.post(Nav(Uri.parse(context.params["rawPath"].toString())))
            } else if (appScheme != Nav.getScheme()) {
                // Reached when the route did not resolve or names a different app; a link with
                // this app's scheme but another event opens nothing.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // Only starts the intent if some installed app can handle the URI, since
                // startActivity throws when none can.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
