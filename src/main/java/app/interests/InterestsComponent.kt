/*
 * Builds the interests module's objects lazily, each on first access: settings, an empty storage,
 * the API repository, a data source fed by shared session and database streams, and an interactor
 * that combines the repository and data source. The use case is built from the settings and the
 * interactor. The controller receives the whole component. Dependents read their inputs through
 * the open properties, so a subclass that overrides one property changes what every later-built
 * dependent receives. init does nothing, so nothing is created until a property is first read.
 */
package app.interests

import app.analytics.AnalyticsComponent
import android.content.Context
import app.interests.action.InterestStrings
import app.interests.legacy.AttendeeInterestsApi
import app.registration.data.DatabaseObservable
import app.interests.legacy.InterestsApi
import app.interests.legacy.InterestsRepository
import app.interests.legacy.InterestsSource
import app.interests.legacy.LegacyInterestsSource
import app.interests.legacy.SessionObservable
import app.map.config.SettingsHolder
import app.modules.BaseComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import app.dispatch.Dispatcher
import app.tabs2.FavConfig
import favorites.FavoriteSyncChecker
import interest.usecase.InterestUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import schedulers.MainSchedulers

/**
 * Base component providing instances used by the interests module
 */
open class InterestsComponent(
        private val context: Context,
        private val product: CoreModel
) : BaseComponent {

    override fun init() { /* no-op */ }


    // Settings
    open val settings: FavoriteSyncChecker by lazy {
        FavoriteSyncChecker()
    }


    // Storage
    open val storage: InterestStrings by lazy {
        // Empty implementation
        NullStorage()
    }


    // Source Repository
    open val repository: InterestsApi by lazy {
        AttendeeInterestsApi()
    }


    open val dataSource: InterestsSource by lazy {
        // Each session is mapped to its database on the io scheduler; replay(1).refCount() shares
        // one upstream subscription among all subscribers, hands late subscribers the latest
        // value, and disposes upstream when the last one unsubscribes.
        val attendeeSubject = SessionObservable()
                .subscribeOn(MainSchedulers.io())
                .map {
                    it.database
                }
                .replay(1).refCount()

        val scheduleSubject = DatabaseObservable()
                .subscribeOn(MainSchedulers.io())
                .replay(1).refCount()

        // The config and dispatcher are passed as lambdas, so the source obtains them only when it
        // invokes them, not while this property is built.
        val source: InterestsSource = LegacyInterestsSource(context, {
            FavConfig.getInstance()
        }, {
            Dispatcher()
        }, product.getComponent(AppInfoProvider::class.java),
                attendeeSubject,
                scheduleSubject
        )

        source
    }

    // Interactor
    open val interactor: InterestsRepository by lazy {
        // SupervisorJob keeps one failing child coroutine from cancelling the others launched in
        // this scope.
        InterestsRepository (
                repository,
                dataSource,
                CoroutineScope(Dispatchers.Default + SupervisorJob()),
                product.getComponent(SettingsHolder::class.java).settings
        )
    }

    // Analytics
    open val analytics: InterestUseCase by lazy {
        InterestUseCase(
            settings,
            interactor,
            product.getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
        )
    }

    // Controller
    open val controller: app.interests2.InterestsActionComponent by lazy {
        // Passing this lets the controller reach the component's properties, including any
        // subclass overrides.
        app.interests2.InterestsActionComponent(context, this)
    }


    /**
     * Adds no members of its own and only stands in wherever an InterestStrings value is needed.
     */
    private class NullStorage : InterestStrings

}
