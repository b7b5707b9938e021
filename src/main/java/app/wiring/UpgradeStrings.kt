/*
 * Supplies the four texts of the app-upgrade prompt, each looked up through ClassNameHelper by a
 * fixed key with a StringRes fallback; UpgradeStrings holds no state, so each getter resolves its
 * text again on every call.
 */
package app.wiring

import app.res2.ClassNameHelper
import app.res2.StringRes

/**
 * Strings required by the app upgrade.
 */
class UpgradeStrings {
    fun getDismissLabel(): String = ClassNameHelper.getStringOrResource("SEMANTICS_in_event_app_upgrade_dimiss", StringRes.dismiss)

    fun getUpgradeMessage(): String = ClassNameHelper.getStringOrResource("SEMANTICS_in_event_app_upgrade_message", StringRes.message)

    fun getOpenStoreLabel(): String = ClassNameHelper.getStringOrResource("SEMANTICS_in_event_app_upgrade_open_store", StringRes.openStore)

    fun getUpgradeTitle(): String = ClassNameHelper.getStringOrResource("SEMANTICS_in_event_app_upgrade_title", StringRes.title)
}
