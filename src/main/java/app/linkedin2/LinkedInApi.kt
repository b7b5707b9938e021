/*
 * Declares Retrofit GET calls that return RxJava Singles: the member profile, parsed into Person
 * with a projection the caller passes, and the email address as raw JSON.
 */
package app.linkedin2

import app.linkedin3.Person
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface LinkedInApi {

    @GET("v2/me")
    fun getMe(
        @Query("projection") fields: String
    ): Single<Person>

    /**
     * The defaults ask for the members role and the handle~ projection, so callers can call this
     * with no arguments.
     */
    @GET("v2/emailAddress")
    fun getEmail(
        @Query("q") role: String = "members",
        @Query("projection") fields: String = "(elements*(handle~))"
    ): Single<JsonObject>

}
