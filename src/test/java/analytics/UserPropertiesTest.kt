/*
 * Checks userProperties for a User built from a parsed sign-in profile. The expected map holds the
 * user's numeric id as a Long under rawEbId, the first and last names from the profile's data
 * object, and the email.
 */
package analytics

import android.app.Application
import app.account.User
import com.pritelor.core.user.UserProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user's properties that the trackers send, for a profile as the sign-in's answer gives it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserPropertiesTest {

    @Test
    fun aSignedInUsersPropertiesAreTheNamesAndTheEmailAddress() {
        val profile = UserProfile(JSONObject("""{"user": {"profile": {"email": "ada@example.org", "active": 1,
            "data": {"first_name": "Ada", "last_name": "Brandt", "picture_url": "https://example.org/ada.png"}}}}"""))

        // The profile's active and picture_url fields are missing from the expected map, so they
        // are not among the properties.
        assertEquals(mapOf("rawEbId" to 7001L, "firstName" to "Ada", "lastName" to "Brandt", "email" to "ada@example.org"),
            userProperties(User(7001, profile, emptyList(), emptySet())))
    }
}
