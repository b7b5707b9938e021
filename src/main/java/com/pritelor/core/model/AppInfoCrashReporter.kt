/*
 * Copies fields of every AppInfo that the provider's observable emits into the crash reporter's
 * custom keys. Event code and cluster group are set when present; when either is null, a
 * breadcrumb named after that key is left instead.
 */
package com.pritelor.core.model

import android.annotation.SuppressLint
import io.reactivex.schedulers.Schedulers
import crashreport.ReportingExceptionHandler
import app.modules.ComponentInitializer

class AppInfoCrashReporter(private val crashReportManager: ReportingExceptionHandler) : ComponentInitializer<AppInfoProvider>() {

    private fun reportAppInfo(appInfo: AppInfo) {
        crashReportManager.apply {
            setCustomKey("app_code", appInfo.appCode)
            appInfo.eventCode?.let { setCustomKey("event_code", it) } ?: leaveBreadcrumb("event_code")
            appInfo.clusterGroup?.run { setCustomKey("cluster_group", this) } ?: leaveBreadcrumb("cluster_group")
            setCustomKey("eventbase_uri", appInfo.eventbaseUri)
            setCustomKey("schedule_database_version", appInfo.scheduleDatabaseVersion)
            setCustomKey("product_version", appInfo.productVersion)
        }
    }

    @SuppressLint("CheckResult")
    override fun initialize(appInfoProvider: AppInfoProvider) {
        // Failures from the observable reach the empty error handler, which ends this subscription
        // without reporting anything.
        appInfoProvider.appInfoObservable.subscribeOn(Schedulers.computation()).subscribe({ appInfo ->
            reportAppInfo(appInfo)
        }, {})
    }
}
