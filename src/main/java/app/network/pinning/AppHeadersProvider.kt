/*
 * Builds request headers from the current app info: a User-Agent string and an X-EB-INFO header
 * holding device, app and event details as JSON.
 */
package app.network.pinning

import com.pritelor.core.model.AppInfoProvider
import org.json.JSONObject

/**
 * Provides App-specific headers for requests
 */
class AppHeadersProvider(private val appInfoProvider: AppInfoProvider) {

    fun headers(): Map<String, String> {
        // Read once into a local so both headers use the same info object.
        val info = appInfoProvider.appInfo
        val headers = mutableMapOf<String, String>()

        headers["User-Agent"] = "Sampleapp/${info.productVersion} Android ${info.androidVersion}"

        val extra = JSONObject()
        extra.put("deviceID", info.deviceId)
        extra.put("device", info.deviceName)
        extra.put("platform", "Android")
        extra.put("platformVersion", info.androidVersion)
        extra.put("productVersion", info.productVersion)
        extra.put("build", info.versionCode)
        extra.put("appID", info.packageName)
        extra.put("eventCode", info.eventCode)
        extra.put("clientCode", info.appCode)
        extra.put("scheduleDbVer", info.scheduleDatabaseVersion)
        // Sent as an empty string when no attendee database version is known.
        extra.put("attendeeDbVer", info.attendeeDatabaseVersion ?: "")
        extra.put("eventbaseCluster", info.clusterGroupOrDefault)
        // The JSON object is serialized into one string header value.
        headers["X-EB-INFO"] = extra.toString()

        return headers
    }

}
