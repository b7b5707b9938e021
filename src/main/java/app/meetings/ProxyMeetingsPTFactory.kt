/*
 * Plugs ProxyMeetingsPTParser into ProxyMeetingProvider as its JSON parser.
 */
package app.meetings

import app.ui.details.JsonParser
import proxy.ProxyMeetingProvider

open class ProxyMeetingsPTFactory : ProxyMeetingProvider() {
    override fun getParser(): JsonParser = ProxyMeetingsPTParser()
}
