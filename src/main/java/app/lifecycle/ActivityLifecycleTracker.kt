/*
 * Turns the app-wide activity lifecycle callbacks into one RxJava stream of LifeCycle values.
 * Building the tracker registers it with the given application. From then on, each callback pushes
 * one value into a subject that events exposes.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ActivityLifecycleTracker(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * PublishSubject replays nothing, so a subscriber misses earlier events, and values from every
     * activity share one stream with no activity identity.
     */
    private val subject: PublishSubject<LifeCycle> = PublishSubject.create()
    val events: Observable<LifeCycle>
        get() = subject

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated from saved state.
        if (savedInstanceState == null) {
            subject.onNext(LifeCycle.CREATED)
        } else {
            subject.onNext(LifeCycle.CREATED_SAVED)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        subject.onNext(LifeCycle.STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        subject.onNext(LifeCycle.RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        subject.onNext(LifeCycle.PAUSED)
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop caused by a configuration change, such as rotation, gets its own value, so
        // subscribers can tell it from a real stop.
        if (activity.isChangingConfigurations) {
            subject.onNext(LifeCycle.STOPPED_CONFIG_CHANGE)
        } else {
            subject.onNext(LifeCycle.STOPPED)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        subject.onNext(LifeCycle.DESTROYED)
    }

    enum class LifeCycle {
        CREATED,
        CREATED_SAVED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        STOPPED_CONFIG_CHANGE,
        DESTROYED
    }
}
