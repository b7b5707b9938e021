package app.linkedin2

import app.linkedin3.Person
import es.z_2

interface ProfileProvider {

    /**
     * Loads the profile for the given access token; the result carries the email address too.
     */
    fun getProfile(accessToken: String): z_2<Person>

}
