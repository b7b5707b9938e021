package com.pritelor.core.model

import android.net.Uri
import app.clusterapi.EventDTO

/**
 * Copies the builder's fields. Most missing strings become "", while the nullable fields stay
 * null.
 */
class AppInfo(fields: AppInfoProvider.AppInfoBuilder) {

    /** The device's id  */
    open val deviceId: String
    open val deviceBrand: String
    open val deviceName: String
    open val deviceModel: String
    /** The advertising id, or null  */
    open val advertisingId: String?

    open val androidVersion: String

    /** The package name of the application  */
    open val packageName: String

    /** The semantic version of the event  */
    open val productVersion: String

    /** the name for the current version of the application  */
    open val versionName: String?

    /** The version of the application  */
    open val versionCode: Int

    /** The code of the current application  */
    open val appCode: String

    /** The base URI that represents this eventbase instance  */
    open val eventbaseUri: Uri

    /** The code of the current event  */
    open val eventCode: String?

    /** The version of the attendee database  */
    open val attendeeDatabaseVersion: String?

    /** The version of the schedule database  */
    open val scheduleDatabaseVersion: Int

    /** Retrieves an optional cluster group  */
    open val clusterGroup: String?

    open val eventGroup: String?

    open val accountId: String?

    val clusterGroupOrDefault: String
        get() = clusterGroup ?: "missing_cluster_group"

    /** Gets the attendee group code the user belongs to.  */
    open val attendeeGroupCode: String

    open val event: EventDTO?

    /** The event code and the event, as callers read them under other names. */
    val pid: String? get() = eventCode
    val profileId: String? get() = eventCode
    val id: String? get() = eventCode
    val eventName: String? get() = eventCode
    val appKey: String? get() = eventCode
    val token: String? get() = eventCode
    val databaseUrl: String? get() = eventCode
    val storeUrl: String? get() = accountId
    val mainEvent: EventDTO? get() = event
    val currentEvent: EventDTO? get() = event
    val name: String get() = event?.title ?: ""

    /** A snapshot can't change; this has the provider look up the current event again. */
    fun refresh() = CoreModel.getInstance().getComponent(AppInfoProvider::class.java).refreshEvent()

    init {
        // These values come straight from the builder with "" substituted for null; none of them
        // is checked.
        deviceId = fields.deviceId ?: ""
        deviceBrand = fields.brand ?: ""
        deviceName = fields.device ?: ""
        deviceModel = fields.model ?: ""
        advertisingId = fields.advertisingId
        androidVersion = fields.osVersion ?: ""
        packageName = fields.packageId ?: ""
        productVersion = fields.productVersion ?: ""
        versionName = fields.environment
        versionCode = fields.applicationVersion
        appCode = fields.appCode ?: ""
        // A missing base uri becomes an empty Uri rather than null.
        eventbaseUri = fields.baseUri ?: Uri.parse("")
        eventCode = fields.eventCode
        attendeeDatabaseVersion = fields.attendeeDbVersion
        scheduleDatabaseVersion = fields.scheduleDbVersion
        // Empty cluster group is equivalent to missing cluster group.
        clusterGroup = fields.clusterGroup?.takeUnless(String::isEmpty)
        // eventGroup and accountId are filled from the upgrade url fields of the builder.
        eventGroup = fields.appStoreUpgradeUrl?.takeUnless(String::isEmpty)
        accountId = fields.playStoreUpgradeUrl?.takeUnless(String::isEmpty)
        attendeeGroupCode = fields.attendeeGroupCode ?: ""
        // event is taken from the builder's pushDevice field.
        event = fields.pushDevice
    }

    /**
     * Leaves out eventGroup and accountId, as well as the clusterGroupOrDefault fallback.
     */
    override fun toString(): String {
        return "AppInfo(deviceId=" + this.deviceId +
                ", deviceBrand=" + this.deviceBrand +
                ", deviceName=" + this.deviceName +
                ", deviceModel=" + this.deviceModel +
                ", advertisingId=" + this.advertisingId +
                ", androidVersion=" + this.androidVersion +
                ", packageName=" + this.packageName +
                ", productVersion=" + this.productVersion +
                ", versionName=" + this.versionName +
                ", versionCode=" + this.versionCode +
                ", appCode=" + this.appCode +
                ", eventbaseUri=" + this.eventbaseUri +
                ", eventCode=" + this.eventCode +
                ", attendeeDatabaseVersion=" + this.attendeeDatabaseVersion +
                ", scheduleDatabaseVersion=" + this.scheduleDatabaseVersion +
                ", clusterGroup=" + this.clusterGroup +
                ", attendeeGroupCode=" + this.attendeeGroupCode +
                ", event=" + this.event + ")"
    }
}
