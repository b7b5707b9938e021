package app.linkedin2

import app.linkedin3.Person
import com.google.gson.JsonObject
import es.z_2
import retrofit2.http.GET
import retrofit2.http.Query

interface LinkedInApi {

    @GET("v2/me")
    fun getMe(
        @Query("projection") fields: String
    ): z_2<Person>

    /**
     * Defaults request the member's email handle in the shape the repository parses.
     */
    @GET("v2/emailAddress")
    fun getEmail(
        @Query("q") role: String = "members",
        @Query("projection") fields: String = "(elements*(handle~))"
    ): z_2<JsonObject>

}
