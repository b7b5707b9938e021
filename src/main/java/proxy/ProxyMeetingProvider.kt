/*
 * Supplies the meetings sync with its parser, its response type and a GET request to the MEETINGS
 * endpoint. The request carries the SSO id and token read from SyncPrefs, each defaulting to an
 * empty string. The parser, request factory and config are rebuilt on every call.
 */
package proxy

import config.FavoritesConfig
import app.ui.details.JsonParser
import app.ui.details.MapDataHost
import app.api.ApiEndpoint
import app.proxy.ProxyRequestFactory
import app.sync.ApiRequest
import app.sync.SyncPrefs
import app.sync.SyncRunner

open class ProxyMeetingProvider : MapDataHost {
    override fun getParser(): JsonParser = ProxyMeetingParser()

    override fun getResponseType(): SyncRunner.ResponseType = SyncRunner.ResponseType.OBJECT

    override fun getRequest(): ApiRequest = ProxyRequestFactory(FavoritesConfig()).createRequest(ApiEndpoint.MEETINGS).get().withParams(hashMapOf<String, Any>(
                "sso_id" to getSsoId(),
                "sso_token" to getSsoToken()
        ))

    /**
     * Both getters are open, so subclasses can supply the credentials another way.
     */
    open fun getSsoId() = SyncPrefs.getPref("external_user_id", "") as String

    open fun getSsoToken() = SyncPrefs.getPref("external_token", "") as String
}
