/*
 * Resolves URLs by first substituting the stored id token for {:auth.custom.id_token:}, then
 * letting the base resolver fill the other user placeholders.
 */
package app.oauth

import android.content.Context
import app.sync.SyncPrefs
import app.util.UrlResolver

class IdTokenUrlReplacer(): UrlResolver() {
    override fun fillUserPlaceholders(context: Context?, url: String?): String {
        val urlWithToken = replaceParam(url, "{:auth.custom.id_token:}", SyncPrefs.getPref(IdTokenResponseHandler.PREF_OAUTH_ID_TOKEN, ""))

        return super.fillUserPlaceholders(context, urlWithToken)
    }

    companion object
}
