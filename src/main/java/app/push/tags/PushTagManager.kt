/*
 * Keeps a push subscriber's tags in step with app info, device details and the user's favorites.
 * Favorite-change messages from the event repository pass through a filtering Flow into
 * onFavoriteChange, which turns each group into a set of FavChange and publishes it on a
 * BehaviorSubject. subscribe() routes those sets to setFavTags and app info updates to
 * setAppInfoTags, then writes the device tags once. The instance registers itself on EventBus from
 * the UI thread, so a logout event clears the "interest" tags. No favorite or app-info tags are
 * written until subscribe() is called.
 */
package app.push.tags

import android.os.Build
import app.bus.EventBus
import app.eventbus.EventBusEvent
import app.events.EventBusMessage
import app.eventbus.EventRepository
import app.events.FavoriteGroup
import app.extensions.get
import app.sync.AttendeeApi
import app.util.AppUtil
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName
import io.Subscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.TimeZone

open class PushTagManager(private val pushTagService: PushTagService, private val coroutineScope: CoroutineScope = CoroutineScope(
  SupervisorJob(null) + Dispatchers.IO
), private val eventBus: EventRepository) {

  data class FavChange(val dataObject: DataObject, val isFavorite: Boolean)

  private val disposables: CompositeDisposable = CompositeDisposable()
  /**
   * Only the latest set is retained, so the subscription made later in subscribe() still gets the
   * most recent favorite change, while earlier ones are lost.
   */
  private val favChangeSubject: BehaviorSubject<Set<FavChange>> = BehaviorSubject.create()

  fun getFavChangeSubject(): BehaviorSubject<Set<FavChange>> = favChangeSubject

  init {
    AppUtil.runOnUiThread { registerForEvents(this) }

    coroutineScope.launch {
      // Collection starts at construction and runs on the given scope, which defaults to IO with a
      // SupervisorJob; FavoriteChangeCollector casts every value, relying on FavoriteFlow to let
      // only EventBusMessage through.
      FavoriteFlow(eventBus.events()).collect(FavoriteChangeCollector(this@PushTagManager))
    }
  }

  open fun onFavoriteChange(change: FavoriteGroup) {
    coroutineScope.launch {
      // Each item's isPinned decides whether its tags are added or removed; toSet merges equal
      // FavChange pairs by data-class equality.
      favChangeSubject.onNext(change.items.map { FavChange(it.model, it.model.isPinned) }.toSet())
    }
  }

  fun setAppInfoTags(appInfo: AppInfo) {
    pushTagService.setTag("event_code", appInfo.eventCode)
    // Both keys receive the same event code.
    pushTagService.setTag("xomo_pid", appInfo.eventCode)
  }

  open fun setFavTags(favChanges: Set<FavChange>) {
    val addTagNames: MutableSet<String> = LinkedHashSet()
    val removeTagNames: MutableSet<String> = LinkedHashSet()
    for (fav in favChanges) {
      val dataObject: DataObject = fav.dataObject
      // For example, a model with typeName "session", serialId 42 and originalSerial "A7" yields
      // "interest/session/internal/42" and "interest/session/external/A7"; a null originalSerial
      // yields only the internal tag.
      val serialTag: String = "interest/" + dataObject.typeName() + "/internal/" + dataObject.serialId
      val origSerial = dataObject.originalSerial
      val origTag =
        if (origSerial == null) null else "interest/" + dataObject.typeName() + "/external/" + origSerial
      if (fav.isFavorite) {
        addTagNames.add(serialTag)
        if (origTag != null) {
          addTagNames.add(origTag)
        }
      } else {
        removeTagNames.add(serialTag)
        if (origTag != null) {
          removeTagNames.add(origTag)
        }
      }
    }

    // Empty sets skip the service call, and adds are sent before removes, so a tag present in both
    // sets ends up removed.
    if (addTagNames.isNotEmpty()) {
      pushTagService.addTags(addTagNames)
    }
    if (removeTagNames.isNotEmpty()) {
      pushTagService.removeTags(removeTagNames)
    }
  }

  fun setDeviceTags() {
    val tags: MutableSet<String> = LinkedHashSet()
    // Base set of tags on this device
    tags.add("device/android")
    tags.add("manufacturer/" + Build.MANUFACTURER)
    tags.add("model/" + Build.MODEL)
    pushTagService.addTags(tags)

    pushTagService.setTag("timezone", TimeZone.getDefault().id)
    // Joins language and country, for example "en_US".
    pushTagService.setTag("locale", Locale.getDefault().language + "_" + Locale.getDefault().country)
  }

  open fun subscribe() {
    // Subscribe to app info
    val subscription = ProductCore.getInstance()[AppInfoProvider::class].appInfoObservable
      .subscribeOn(Schedulers.computation())
      .distinctUntilChanged()
      .subscribe(this::setAppInfoTags)
    this.disposables.add(subscription)

    // Subscribe to fav changes
    val favSubscription = favChangeSubject.subscribeOn(Schedulers.trampoline())
      .distinctUntilChanged()
      .subscribe(this::setFavTags)
    this.disposables.add(favSubscription)

    // Set the device tags
    setDeviceTags()
  }

  @Subscribe
  open fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
    // Passing null for the "interest" key drops the favorite tags that setFavTags wrote under that
    // prefix.
    pushTagService.setTags("interest", null)
  }

  protected companion object {

    private fun registerForEvents(manager: PushTagManager) {
      EventBus.register(manager)
    }

    private class FavoriteFlow(private val source: Flow<EventBusEvent>) :
      Flow<EventBusEvent> {
      override suspend fun collect(collector: FlowCollector<EventBusEvent>) {
        source.collect(FavoriteFilterCollector(collector))
      }
    }

    // Passes on only the favorite-change messages
    private class FavoriteFilterCollector(private val collector: FlowCollector<EventBusEvent>) :
      FlowCollector<EventBusEvent> {
      override suspend fun emit(value: EventBusEvent) {
        if (value is EventBusMessage) {
          collector.emit(value)
        }
      }
    }

    private class FavoriteChangeCollector(private val manager: PushTagManager) :
      FlowCollector<EventBusEvent> {
      override suspend fun emit(value: EventBusEvent) {
        manager.onFavoriteChange((value as EventBusMessage).favoriteGroup)
      }
    }
  }
}
