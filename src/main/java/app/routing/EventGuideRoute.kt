/*
 * Handles "/event_guide" paths with one action that emits the context with a message exactly once
 * and then completes. If the attendee API holds a sync token and multi-profile is enabled, it
 * shows the profile picker. Otherwise it opens the multi-event picker when a current activity is
 * known, or the loader when none is. Unless the navigation URI asks to skip cleanup, it first
 * clears the cached preferences and the current database name.
 */
package app.routing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.sync.AttendeeApi
import app.extensions.defaultInstance
import app.extensions.getAppComponent
import app.config.AppConfig
import app.controller.DialogProvider
import app.events.Nav
import app.router.ValidationPipeline
import data.Action
import data.Route
import data.withMessage
import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.model.CachePrefs
import io.reactivex.Observable
import java.lang.ref.WeakReference

class EventGuideRoute() : BaseRoute(
    "/event_guide", listOf(
            ValidationPipeline(
            "Event Guide pipeline", listOf(
                Action("Open the Event Guide screen") {
                    /**
                     * Both branches fall through to the same onNext and onComplete, so subscribers
                     * always see one message, even when only the profile picker was shown.
                     */
                    Observable.create { sub ->
                        if (AttendeeApi.getInstance().hasSyncToken() && AppConfig.isAttendeeMultiProfileEnabled()) {
                            DialogProvider.showProfilePicker(true)
                        } else {
                            // The safe casts mean a missing attribute, a value of another type or
                            // an already-collected activity all give a null activity.
                            val currentActivity =
                                it.attributes["currentActivity"] as? WeakReference<*>
                            val activity = currentActivity?.get() as? Activity

                            // Without a current activity the app is started from the loader.
                            val activityClass: Class<*> =
                                if (activity != null) AppConfig.getMultiEventPickerClass() else Loader.getLoaderClass()

                            // The routing URI is re-parsed as an Android Uri so that Nav can read
                            // its skip-cleanup flag.
                            val skipCleanup =
                                Nav(Uri.parse(it.uri.toString())).isSkipCleanup
                            if (!skipCleanup) {
                                // Cleanup runs before the new screen starts: the cache preferences
                                // are cleared and the current database name is set to null.
                                CachePrefs.getInstance().clear()
                                defaultInstance().getAppComponent(AppInfoProvider::class)
                                    .setCurrentDbName(null)
                            }
                            val context: Context = activity ?: Controller.getAppContext()
                            val intent = Intent(context, activityClass)
                            // NEW_TASK allows the start to work from the application context when
                            // there is no activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // These flags bring an already running instance of the target activity
                            // to the front rather than stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            context.startActivity(intent)
                        }
                        sub.onNext(it.withMessage("Opened the Event Guide screen"))
                        sub.onComplete()
                    }
                }
            )
        )
    ), Route(pathPattern = "*", description = "Routes to the Event Guide") {
        it
    }
)
