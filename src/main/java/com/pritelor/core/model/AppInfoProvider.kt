/*
 * Keeps one mutable AppInfoBuilder describing device, app, event and database state, and emits
 * AppInfo snapshots of it through an Rx BehaviorSubject. init must run first: it fills the builder
 * from Build, resources and two preference stores, then starts three IO coroutines that add the
 * push token and the attendee and schedule database versions as they arrive. Those coroutines and
 * the public setters write the builder under its monitor, persist the value where it has a
 * preference key, and then call publishAppInfo, so subscribers get a fresh snapshot after every
 * change.
 */
package com.pritelor.core.model

import android.content.Context
import android.net.Uri
import android.os.Build
import app.api.ApiEndpoint
import app.database.attendee.DateVersion
import app.clusterapi.EventDTO
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.model.PreferencesStore
import app.database2.ProductComponent
import io.reactivex.Observable
import app.bus.EventBus
import extensions.AdvertisingIdHelper
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.modules.BaseComponent
import net.sqlcipher.database.SQLiteDatabase
import app.res2.StringRes
import app.schedule2.LongVersion
import app.util.AppUtil
import app.wiring.AppComponent

/**
 * The default scope uses a SupervisorJob, so a failure in one coroutine started by init does not
 * cancel the others.
 */
open class AppInfoProvider(
  private val context: Context,
  private val product: CoreModel,
  private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) :
  BaseComponent {

  private val builder = AppInfoBuilder()
  /**
   * Replays the latest snapshot to new subscribers and holds nothing until the first
   * publishAppInfo call.
   */
  private val appInfoSubject: BehaviorSubject<AppInfo> = BehaviorSubject.create<AppInfo>()
  open val appInfoObservable: Observable<AppInfo>
    get() = appInfoSubject
  open val defaultDbName: String
    get() = context.getString(StringRes.default_db_name)
  /**
   * Builds a new AppInfo on every read, under the builder's lock so no writer changes fields
   * halfway through the copy.
   */
  open val appInfo: AppInfo
    get() = synchronized(builder) { AppInfo(builder) }
  private val currentDbName: String?
    get() = GlobalPreferences.getInstance().getString(DB_NAME_PREF, "")

  override fun init() {
    EventBus.register(this)
    SQLiteDatabase.loadLibs(context)
    val appPrefs: PreferencesStore = PreferencesStore.getDefaultPreferences()
    val globalPrefs: GlobalPreferences = GlobalPreferences.getInstance()

    // When no advertising id is found, deviceId becomes an empty string while advertisingId stays
    // null.
    val uid = AdvertisingIdHelper.getAdvertisingId(context)
    builder.deviceId = uid ?: ""
    builder.advertisingId = uid
    builder.brand = Build.BRAND
    builder.device = Build.DEVICE
    builder.model = Build.MODEL
    builder.osVersion = Build.VERSION.RELEASE
    builder.packageId = context.packageName
    builder.productVersion = context.getString(StringRes.product_version)
    builder.environment = AppUtil.getVersionName()
    builder.applicationVersion = AppUtil.getVersionCode()

    builder.appCode = context.getString(StringRes.app_code)
    // Starts from the stored database name; setEvent at the end of init resolves it to a
    // pushDevice.
    builder.eventCode = currentDbName
    builder.baseUri = Uri.parse(ApiEndpoint.getBaseUrl())
    builder.clusterGroup = globalPrefs.getString(
      CLUSTER_GROUP_PREF, context.getString(
        StringRes.default_cluster_group
      )
    )
    builder.attendeeGroupCode = appPrefs.getString(ATTENDEE_GROUP_CODE_PREF, "")
    // Stored URLs that are empty are read back as null.
    builder.playStoreUpgradeUrl = globalPrefs.getString(PLAY_STORE_UPGRADE_URL_PREF, "")
      .takeIf { !it.isNullOrEmpty() }
    builder.appStoreUpgradeUrl = globalPrefs.getString(APP_STORE_UPGRADE_URL_PREF, "")
      .takeIf { !it.isNullOrEmpty() }
    // An empty cluster group is kept as null, the same rule setClusterGroup applies.
    if (builder.clusterGroup.isNullOrEmpty()) {
      builder.clusterGroup = null
    }

    coroutineScope.launch(Dispatchers.IO) {
      val pushToken = AppUtil.getPushToken()
      // The push token is stored in buildVersion; the lookup runs without the lock and only the
      // assignment holds it.
      synchronized(builder) { builder.buildVersion = pushToken }
      publishAppInfo()
    }

    coroutineScope.launch(Dispatchers.IO) {
      product.getComponent(AppComponent::class.java).createLocalCache().observeDatabases().collect { event ->
        synchronized(builder) { builder.attendeeDbVersion = event?.version?.let { it as? DateVersion }?.toString() }
        publishAppInfo()
      }
    }

    coroutineScope.launch(Dispatchers.IO) {
      product.getComponent(AppComponent::class.java).createLocalSource().observeDatabases().collect { event ->
        synchronized(builder) { builder.scheduleDbVersion = (event?.version as? LongVersion)?.version?.toInt() ?: 0 }
        publishAppInfo()
      }
    }

    // Runs on the thread that called init and blocks it until the event lookup finishes.
    setEvent(builder.eventCode)
  }

  fun setPlayStoreUpgradeUrl(url: String?) {
    // A null or empty url becomes an empty string in the builder, while the argument itself goes
    // to preferences as passed.
    synchronized(builder) { builder.playStoreUpgradeUrl = url?.takeIf { it.isNotEmpty() } ?: "" }
    GlobalPreferences
      .getInstance()
      .putString(PLAY_STORE_UPGRADE_URL_PREF, url)
    publishAppInfo()
  }

  fun setAppStoreUpgradeUrl(url: String?) {
    synchronized(builder) { builder.appStoreUpgradeUrl = url?.takeIf { it.isNotEmpty() } ?: "" }
    GlobalPreferences
      .getInstance()
      .putString(APP_STORE_UPGRADE_URL_PREF, url)
    publishAppInfo()
  }

  fun setAttendeeGroupCode(attendeeGroupCode: String) {
    synchronized(builder) { builder.attendeeGroupCode = attendeeGroupCode }
    PreferencesStore.getDefaultPreferences()
      .putString(ATTENDEE_GROUP_CODE_PREF, attendeeGroupCode)
    publishAppInfo()
  }

  fun setClusterGroup(group: String?) {
    // Example: null falls back to the default_cluster_group resource, then an empty result becomes
    // null, so setClusterGroup("") stores null.
    val groupValue = group ?: context.getString(StringRes.default_cluster_group)
    val clusterGroup = groupValue.takeIf { !it.isNullOrEmpty() }
    synchronized(builder) { builder.clusterGroup = clusterGroup }
    GlobalPreferences.getInstance()
      .putString(CLUSTER_GROUP_PREF, clusterGroup)
    publishAppInfo()
  }

  open fun setCurrentDbName(name: String?) {
    // A null name removes the stored key instead of writing a value.
    name?.let { GlobalPreferences.getInstance().putString(DB_NAME_PREF, name) }
      ?: GlobalPreferences.getInstance().remove(DB_NAME_PREF)
    synchronized(builder) { builder.eventCode = name }
    setEvent(name)
  }

  fun refreshEvent() {
    setEvent(currentDbName)
  }

  /**
   * runBlocking holds the calling thread, the main thread included when called from there, until
   * findEvent returns; without both an app code and an event code, pushDevice is cleared to null.
   */
  private fun setEvent(eventCode: String?) = runBlocking {
    val appCode = builder.appCode
    val pushDevice = if (appCode == null || eventCode == null) {
      null
    } else {
      product.getComponent(ProductComponent::class.java).createDatabaseStore().findEvent(appCode, eventCode)
    }
    synchronized(builder) { builder.pushDevice = pushDevice }
    publishAppInfo()
  }

  private fun publishAppInfo() {
    // Holding the lock across the snapshot and onNext serialises emissions, so subscribers never
    // receive onNext concurrently; the nested lock taken in appInfo is reentrant.
    synchronized(builder) { appInfoSubject.onNext(appInfo) }
  }

  /**
   * Every field is mutable and written from several IO coroutines and callers; access after init
   * is guarded by the builder's monitor.
   */
  class AppInfoBuilder {
    var buildVersion: String? = null
    var environment: String? = null
    var applicationVersion = 0
    var model: String? = null
    var brand: String? = null
    var osVersion: String? = null
    var packageId: String? = null
    var productVersion: String? = null
    var scheduleDbVersion = 0
    var eventCode: String? = null
    var playStoreUpgradeUrl: String? = null
    var appStoreUpgradeUrl: String? = null
    var pushDevice: EventDTO? = null
    var baseUri: Uri? = null
    var appCode: String? = null
    var attendeeGroupCode: String? = null
    var deviceId: String? = null
    var advertisingId: String? = null
    var attendeeDbVersion: String? = null
    var clusterGroup: String? = null
    var device: String? = null
  }

  companion object {
    /**
     * Keys for values the setters persist: the database name, cluster group and upgrade URLs go to
     * GlobalPreferences, the attendee group code to the default PreferencesStore.
     */
    private const val DB_NAME_PREF = "currentDbName"
    private const val CLUSTER_GROUP_PREF = "app_info_cluster_group"
    private const val ATTENDEE_GROUP_CODE_PREF = "app_info_attendee_group_code"
    private const val PLAY_STORE_UPGRADE_URL_PREF = "playstore_upgrade_url"
    private const val APP_STORE_UPGRADE_URL_PREF = "appstore_upgrade_url"
  }
}
