/*
 * Turns an AppInfo snapshot, plus live state read from the CoreModel singleton (user session, push
 * storage, beacon delegate, a preference and SyncStatus counters), into a plain-text report.
 */
@file:JvmName("DebugInfoKt")

package com.pritelor.core.model

import app.beacon.BeaconComponent
import com.pritelor.core.user.UserManager
import com.selbero.azimov.model.PreferencesStore
import app.push3.PushModule
import util.SyncStatus

/**
 * Builds a plain-text report of device, app, event and user details.
 */
fun AppInfo.buildDebugInfo(): String {
  // Components are fetched at call time, so the report shows state as it is when built.
  val componentProvider: CoreModel = CoreModel.getInstance()
  val prefs = PreferencesStore.getDefaultPreferences()
  val userManager: UserManager = componentProvider.getComponent(UserManager::class.java)
  val beaconModule: BeaconComponent = componentProvider.getComponent(BeaconComponent::class.java)
  val pushger = CoreModel.getInstance().getComponent(PushModule::class.java).storage

  val user = userManager.getSession()
  // A null key is printed as "Not set"; any other null value in the template prints as the text
  // null.
  val pushToken = pushger.key
  val pushOptIn = pushger.isOptedIn()
  val locationAlertEnabled = beaconModule.delegateManager.isActive()
  val favoritesSyncLastTimestamp = prefs.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)
  // trimMargin strips each line up to and including its leading |, leaving five blank lines and a
  // separator line before the first heading.
  return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: $deviceBrand
        |Device: $deviceName
        |Model: $deviceModel
        |OS Version: $androidVersion
        |
        |*App Info*:
        |Package ID: $packageName
        |Product version: $productVersion
        |Application version: $versionCode
        |App code: $appCode
        |Push Device Token: ${pushToken ?: "Not set"}
        |
        |*Event Info*:
        |Environment: $clusterGroupOrDefault
        |Event code: $eventCode
        |Schedule DB version: $scheduleDatabaseVersion
        |Attendee DB version: $attendeeDatabaseVersion
        |
        |*User Info*:
        |User ID: ${user?.id}
        |User roles: ${user?.roles?.joinToString { it.name }}
        |Last favorite synced: $favoritesSyncLastTimestamp
        |Unsynced Sessions: ${SyncStatus.unsyncedSessions()}
        |Unsynced External Sessions: ${SyncStatus.unsyncedExternalSessions()}
        |Location alert enabled: $locationAlertEnabled
        |Notification enabled: $pushOptIn
    """.trimMargin()
}
