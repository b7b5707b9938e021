package com.pritelor.core.user

import account.Profile
import org.json.JSONException
import org.json.JSONObject

open class UserProfile : Profile {

    private var firstName: String?
    private var lastName: String?
    private var displayName: String?
    private var pictureUrl: String?
    private var pictureBigUrl: String?
    private var email: String? = null
    private var profileData: Map<String, String>?
    private var active: Boolean? = null
    private var displayType: String? = null

    /**
     * Accepts either a wrapper with user.profile.data or a bare object with data; a missing data
     * object throws JSONException.
     */
    @Throws(JSONException::class)
    constructor(profileJson: JSONObject) {
        val current = profileJson.optJSONObject("user")
        val data: JSONObject
        if (current != null) {
            val profile = current.getJSONObject("profile")
            data = profile.getJSONObject("data")

            // Email, active and display type exist only in the wrapped form and stay null
            // otherwise.
            email = profile.optString("email")
            // Active is true only when the field equals 1; absent counts as 0, so false.
            active = profile.optInt("active", 0) == 1
            // Falls back to "a" when display_type is absent.
            displayType = profile.optString("display_type", "a")
        } else {
            data = profileJson.getJSONObject("data")
        }

        firstName = data.readString("first_name")
        lastName = data.readString("last_name")
        pictureUrl = data.readString("picture_url")
        pictureBigUrl = data.readString("picture_big_url")

        // Joins first and last names with a space when both exist, else uses whichever one is
        // present; e.g. "Ann" and null gives "Ann".
        displayName = if (firstName == null && lastName == null) {
            null
        } else if (firstName == null && lastName != null) {
            lastName
        } else if (firstName != null && lastName == null) {
            firstName
        } else {
            "${firstName} ${lastName}"
        }

        // Copies every data entry that getString accepts into profileData.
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
        this.displayName = displayName
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
        // Profiles built from fields carry no extra profile data.
        profileData = null
        this.active = active
        this.displayType = displayType
    }

    final override fun getPictureUrl(): String? {
        return pictureUrl
    }

    final override fun setPictureBigUrl(pictureBigUrl: String?) {
        this.pictureBigUrl = pictureBigUrl
    }

    final override fun getFirstName(): String? {
        return firstName
    }

    final override fun setFirstName(firstName: String?) {
        this.firstName = firstName
    }

    final override fun getPictureBigUrl(): String? {
        return pictureBigUrl
    }

    final override fun setLastName(lastName: String?) {
        this.lastName = lastName
    }

    final override fun getDisplayType(): String? {
        return displayType
    }

    final override fun setPictureUrl(pictureUrl: String?) {
        this.pictureUrl = pictureUrl
    }

    final override fun getDisplayName(): String? {
        return displayName
    }

    final override fun setDisplayName(displayName: String?) {
        this.displayName = displayName
    }

    final override fun getEmail(): String? {
        return email
    }

    final override fun setEmail(email: String?) {
        this.email = email
    }

    final override fun setDisplayType(displayType: String?) {
        this.displayType = displayType
    }

    final override fun getLastName(): String? {
        return lastName
    }

    final override fun getProfileData(): Map<String, String>? {
        return profileData
    }

    final override fun setProfileData(profileData: Map<String, String>?) {
        this.profileData = profileData
    }

    final override fun getActive(): Boolean? {
        return active
    }

    final override fun setActive(active: Boolean?) {
        this.active = active
    }

    private companion object {
        /**
         * Returns null instead of throwing when the key is absent.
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
