/*
 * Loads a Person profile for a given access token as a Single.
 */
package app.linkedin2

import app.linkedin3.Person
import io.reactivex.Single

interface ProfileProvider {

    fun getProfile(accessToken: String): Single<Person>

}
