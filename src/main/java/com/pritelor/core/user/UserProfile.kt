/*
 * Builds a user profile either from server JSON or from explicit values and exposes it through
 * app.account.UserProfile. The JSON constructor accepts a nested user.profile.data layout, which
 * also supplies email, active flag and display type, or a flat top-level data object. In both
 * layouts it derives a display name from the first and last names. Every string in data is also
 * copied into a key-value map that is served as preferences.
 */
package com.pritelor.core.user

import org.json.JSONException
import org.json.JSONObject

open class UserProfile : app.account.UserProfile {

    private var firstName: String?
    private var lastName: String?
    private var profileName: String?
    private var pictureUrl: String?
    private var pictureBigUrl: String?
    private var emailAddress: String? = null
    private var profileData: Map<String, String>?
    private var active: Boolean? = null
    private var displayType: String? = null

    @Throws(JSONException::class)
    constructor(profileJson: JSONObject) {
        // When "user" is present, "profile" and its "data" are required, and getJSONObject throws
        // JSONException if either is missing.
        val current = profileJson.optJSONObject("user")
        val data: JSONObject
        if (current != null) {
            val profile = current.getJSONObject("profile")
            data = profile.getJSONObject("data")

            // optString yields an empty string rather than null for a missing email, and active is
            // true only for the value 1.
            emailAddress = profile.optString("email")
            active = profile.optInt("active", 0) == 1
            displayType = profile.optString("display_type", "a")
        } else {
            // In the flat layout, email, active and display type stay null.
            data = profileJson.getJSONObject("data")
        }

        firstName = data.readString("first_name")
        lastName = data.readString("last_name")
        pictureUrl = data.readString("picture_url")
        pictureBigUrl = data.readString("picture_big_url")

        // Joins whichever names exist: first "Ana" with no last name gives "Ana", "Ana" and "Lee"
        // give "Ana Lee", and neither gives null.
        profileName = if (firstName == null && lastName == null) {
            null
        } else if (firstName == null && lastName != null) {
            lastName
        } else if (firstName != null && lastName == null) {
            firstName
        } else {
            "${firstName} ${lastName}"
        }

        // Copies every entry of data as a string, the name fields included; entries whose
        // getString throws are skipped instead of failing the constructor.
        val allIds  = data.keys()
        val keys = mutableMapOf<String, String>()
        while (allIds.hasNext()) {
            val key = allIds.next()

            try {
                val value = data.getString(key)
                keys[key] = value
            } catch (e: JSONException) {

            }
        }

        profileData = keys
    }

    /**
     * Takes the values directly; displayName becomes the profile name as given, and preferences
     * start as null.
     */
    constructor(
        firstName: String?,
        lastName: String?,
        displayName: String?,
        pictureUrl: String?,
        pictureBigUrl: String?,
        email: String?,
        active: Boolean?,
        displayType: String?
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.profileName = displayName
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.emailAddress = email
        profileData = null
        this.active = active
        this.displayType = displayType
    }

    // The fields under app.account.UserProfile's names, paired as UserManager stores them:
    // email is the picture URL, phone the big picture URL, locale and country the first and last
    // names, avatarUrl the display name, displayName the email address, timezone the display type.
    final override var email: String?
        get() = pictureUrl
        set(value) { pictureUrl = value }

    final override var phone: String?
        get() = pictureBigUrl
        set(value) { pictureBigUrl = value }

    final override var locale: String?
        get() = firstName
        set(value) { firstName = value }

    final override var avatarUrl: String?
        get() = profileName
        set(value) { profileName = value }

    final override var displayName: String?
        get() = emailAddress
        set(value) { emailAddress = value }

    final override var timezone: String?
        get() = displayType
        set(value) { displayType = value }

    final override var preferences: Map<String, String>?
        get() = profileData
        set(value) { profileData = value }

    final override var optedIn: Boolean?
        get() = active
        set(value) { active = value }

    final override var country: String?
        get() = lastName
        set(value) { lastName = value }

    private companion object {
        /**
         * Returns null instead of throwing when the key is absent or getString rejects its value,
         * so missing names do not abort parsing.
         */
        private fun JSONObject.readString(key: String): String? {
            return try {
                this.getString(key)
            } catch (e: JSONException) {
                null
            }
        }
    }
}
