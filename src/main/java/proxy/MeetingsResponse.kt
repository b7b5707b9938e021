/*
 * Gson-bound classes for the proxy meetings response. Each @SerializedName maps a snake_case JSON
 * key to a Kotlin property, and the nested classes follow the JSON nesting. Keys missing from the
 * JSON stay null. ProxyMeetingParser uses errorCode to decide between success and failure, and
 * reads the meetings from data.meetings.
 */
package proxy

import com.google.gson.annotations.SerializedName

/**
 * Gson models for the meetings response of the proxy API.
 */
class MeetingsResponse {
    @SerializedName("request_id")
    var requestId: String? = null

    /**
     * Only logged, together with errorCode, when the server reports an error.
     */
    @SerializedName("msg")
    var message: String? = null

    @SerializedName("data")
    var data: MeetingsData? = null

    /**
     * Nullable, so an absent code is told apart from 0. The parser treats only null as success, so
     * even a code of 0 yields an empty list.
     */
    @SerializedName("error_code")
    var errorCode: Int? = null

    class MeetingsData {
        /**
         * Null when the key is absent, and the parser's safe calls then produce no meetings.
         */
        @SerializedName("meetings")
        var meetings: Array<Meeting>? = null

        /**
         * Every field is nullable because Gson may leave any of them unset; the parser still
         * force-unwraps status when mappings exist.
         */
        class Meeting {
            /**
             * Passed straight to the Meeting constructor.
             */
            @SerializedName("id")
            var id: String? = null

            @SerializedName("name")
            var name: String? = null

            /**
             * Both times are ISO 8601 text, converted by DateUtil.parseIso8601.
             */
            @SerializedName("start_time")
            var startTime: String? = null

            @SerializedName("end_time")
            var endTime: String? = null

            /**
             * Lowercased with Locale.US, then used as the key into the configured status mappings.
             */
            @SerializedName("status")
            var status: String? = null

            /**
             * Only the name becomes the meeting's location.
             */
            @SerializedName("location")
            var location: Location? = null

            @SerializedName("type")
            var type: String? = null

            @SerializedName("description")
            var description: String? = null

            /**
             * Stored as topRightImage, which MeetingViewBuilder loads as a drawable resource name.
             */
            @SerializedName("picture")
            var picture: String? = null

            /**
             * The parser uses name, title and company for the organizer and for each participant
             * in the description.
             */
            @SerializedName("organizer")
            var organizer: Participant? = null

            @SerializedName("participants")
            var participants: Array<Participant>? = null

            /**
             * Each entry's five fields go, in declaration order, to Meeting.addExtra.
             */
            @SerializedName("data_extensions")
            var dataExtensions: List<DataExtension>? = null

            class Location {
                @SerializedName("id")
                var id: String? = null

                @SerializedName("name")
                var name: String? = null
            }

            class Participant {
                @SerializedName("id")
                var id: String? = null

                @SerializedName("name")
                var name: String? = null

                @SerializedName("title")
                var title: String? = null

                @SerializedName("company")
                var company: String? = null

                @SerializedName("description")
                var description: String? = null

                @SerializedName("email")
                var email: String? = null

                @SerializedName("website")
                var website: String? = null

                @SerializedName("picture")
                var picture: String? = null
            }

            class DataExtension {
                @SerializedName("key")
                var key: String? = null

                @SerializedName("value")
                var value: String? = null

                @SerializedName("title")
                var title: String? = null

                @SerializedName("subtitle")
                var subtitle: String? = null

                @SerializedName("picture_url")
                var pictureUrl: String? = null
            }
        }
    }
}
