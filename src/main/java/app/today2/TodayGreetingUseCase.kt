/*
 * Builds a stream of Today greetings, each joining the current part of the day, a greeting text
 * and that period's images. getGreeting combines the hour-based period, the user state and a
 * per-period image map from the image store. The user state is re-read from the user manager when
 * collection starts and on login, logout and clear-database events. The object receives those
 * events by registering on the event bus when collection starts and unregistering when it ends.
 */
package app.today2

import app.account.User
import app.bus.EventBus
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.today.data.ImageAsset
import app.sync.AttendeeApi.ClearDatabaseEvent
import app.sync.AttendeeApi.LoginEvent
import app.sync.AttendeeApi.LogoutEvent
import app.today.TodayImageSource
import io.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import app.today2.TimeOfDay.Afternoon
import app.today2.TimeOfDay.Evening
import app.today2.TimeOfDay.Morning

open class TodayGreetingUseCase(
    private val userManager: UserManager,
    private val semantics: TodaySemantics,
    private val imageStore: TodayImageSource,
    private val currentTimeFlow: CurrentTimeSource,
) {
    /**
     * Seeded at construction; onStart reads the session again because it may change while nothing
     * collects.
     */
    private val userState = MutableStateFlow(userManager.session)
    private val imageAssetsState = MutableStateFlow<List<ImageAsset>?>(null)

    /**
     * combine waits for a value from every source; the image flow emits an empty map first, so a
     * greeting with null images can appear before images load.
     */
    open fun getGreeting(): Flow<TodayGreeting> =
        combine(timePeriod, userState, imageAssets) { timePeriod, user, imageAssets ->
            TodayGreeting(timePeriod, buildGreeting(timePeriod, user), imageAssets[timePeriod])
        }
        .onStart {
            userState_internal.value = userManager.session
            // Listen for attendee events only while the greeting is being collected
            withContext(Dispatchers.Main) { EventBus.register(this@TodayGreetingUseCase) }
        }
        .onCompletion {
            // NonCancellable lets the unregister run even when the collector is cancelled, so this
            // object is not left on the bus.
            withContext(NonCancellable + Dispatchers.Main) { EventBus.unregister(this@TodayGreetingUseCase) }
        }

    protected open fun buildGreeting(timePeriod: TimeOfDay, user: User?): String {
        val name = user?.profile?.displayName
        // A null or empty display name picks the plain variant; otherwise every "{:user.name:}" in
        // the named variant becomes the name.
        return if (name.isNullOrEmpty()) {
            when (timePeriod) {
                Morning -> semantics.greetingMorning
                Afternoon -> semantics.greetingAfternoon
                Evening -> semantics.greetingEvening
            }
        } else {
            when (timePeriod) {
                Morning -> semantics.greetingMorningName
                Afternoon -> semantics.greetingAfternoonName
                Evening -> semantics.greetingEveningName
            }.replace("{:user.name:}", name)
        }
    }

    /**
     * Error states map to null and are dropped, so an error emits nothing and the last map stays
     * in effect.
     */
    protected open val imageAssets: Flow<Map<TimeOfDay, List<ImageAsset>>>
        get() = imageStore.get()
            .map { state ->
                val data = when (state) {
                    is TodayImageSource.TodayImageState.Error -> null
                    is TodayImageSource.TodayImageState.Cached -> state.data
                    is TodayImageSource.TodayImageState.Network -> state.data
                }
                // Periods without their own images fall back to the default images
                data?.let {
                    val defaultImages = it.all ?: emptyList()
                    // A null or empty list falls back to the defaults: an empty morning list with
                    // two default images gives morning those two, and no defaults gives an empty
                    // list.
                    val morningImages = it.morning
                        ?.takeIf { it.isNotEmpty() }
                        ?: defaultImages
                    val afternoonImages = it.afternoon
                        ?.takeIf { it.isNotEmpty() }
                        ?: defaultImages
                    val eveningImages = it.evening
                        ?.takeIf { it.isNotEmpty() }
                        ?: defaultImages
                    mapOf(
                        Morning to morningImages,
                        Afternoon to afternoonImages,
                        Evening to eveningImages
                    )
                }
            }
            .filterNotNull()
            .distinctUntilChanged()
            .onStart { emit(emptyMap()) }

    protected open val timePeriod: Flow<TimeOfDay>
        get() = currentTimeFlow.flow()
            .mapNotNull { now ->
                when {
                    // withHour keeps now's minutes and seconds, so each test reduces to the hour:
                    // 11:59 is before 12:59 and counts as morning, 17:45 is afternoon, and hours
                    // 18 to 4 fall to evening.
                    now >= now.withHour(5) && now < now.withHour(12) -> Morning
                    now >= now.withHour(12) && now < now.withHour(18) -> Afternoon
                    now < now.withHour(18) && now >= now.withHour(5) -> null
                    else -> Evening
                }
            }
            .distinctUntilChanged()

    protected val userState_internal: MutableStateFlow<User?> get() = userState

    @Subscribe
    fun onAttendeeLogin(event: LoginEvent) {
        // Each handler re-reads the session rather than using the event; a StateFlow ignores a
        // value equal to its current one.
        userState.value = userManager.session
    }

    @Subscribe
    fun onAttendeeLogout(event: LogoutEvent) {
        userState.value = userManager.session
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: ClearDatabaseEvent) {
        userState.value = userManager.session
    }
}
