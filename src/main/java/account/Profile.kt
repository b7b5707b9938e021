/*
 * Declares nine profile fields as nullable getter and setter pairs, so callers can read and write
 * each one through accessor methods, with null standing for a field that holds no value.
 */
package account

/** A user's profile fields, as com.pritelor.core.user.UserProfile holds them. */
interface Profile {
    fun getFirstName(): String?
    fun setFirstName(firstName: String?)
    fun getLastName(): String?
    fun setLastName(lastName: String?)
    fun getDisplayName(): String?
    fun setDisplayName(displayName: String?)
    fun getPictureUrl(): String?
    fun setPictureUrl(pictureUrl: String?)
    fun getPictureBigUrl(): String?
    fun setPictureBigUrl(pictureBigUrl: String?)
    fun getEmail(): String?
    fun setEmail(email: String?)
    fun getDisplayType(): String?
    fun setDisplayType(displayType: String?)
    /**
     * Extra string key-value pairs beyond the named fields; the whole map may itself be null.
     */
    fun getProfileData(): Map<String, String>?
    fun setProfileData(profileData: Map<String, String>?)
    /**
     * A nullable Boolean, so a profile can leave its active state unset rather than false.
     */
    fun getActive(): Boolean?
    fun setActive(active: Boolean?)
}
