/*
 * Extends the attendee OAuth handler to also store the response's id_token in sync preferences,
 * where IdTokenUrlReplacer reads it back.
 */
package app.oauth

import android.content.Context
import app.sync.SyncPrefs
import app.sso.OAuthAttendeeApi
import com.github.scribejava.core.model.OAuthRequest
import app.oauth2.AccessToken
import auth.oauth.AuthSettings
import org.json.JSONObject

open class IdTokenResponseHandler(settings: AuthSettings, context: Context)
    : OAuthAttendeeApi(settings, context) {

    override fun saveTokens(request: OAuthRequest?, response: AccessToken) {
        // getString throws JSONException if id_token is absent, so the base tokens are then not
        // saved either.
        val jsonData = JSONObject(response.rawResponse)
        val idToken = jsonData.getString("id_token")
        SyncPrefs.setUserData(PREF_OAUTH_ID_TOKEN, idToken)
        super.saveTokens(request, response)
    }

    companion object {
        const val PREF_OAUTH_ID_TOKEN = "pref_oauth_id_token"
    }
}
