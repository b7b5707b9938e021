package app.linkedin2

import app.linkedin3.Person
import com.google.gson.JsonObject
import es.z_2
import ov.f_2
import ov.t_2

interface LinkedInApi {

    @f_2("v2/me")
    fun getMe(
        @t_2("projection") fields: String
    ): z_2<Person>

    /**
     * Defaults request the member's email handle in the shape the repository parses.
     */
    @f_2("v2/emailAddress")
    fun getEmail(
        @t_2("q") role: String = "members",
        @t_2("projection") fields: String = "(elements*(handle~))"
    ): z_2<JsonObject>

}
