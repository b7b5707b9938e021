/*
 * Fetches the member's profile and email address over LinkedInApi and merges them into one Person.
 * A shared Retrofit carries a Gson with a custom Person deserializer and a ShareUrl serializer.
 * getProfile rebuilds that Retrofit on each call, on a client made from the plain okHttpClient
 * that sends the access token it is given. The profile and email requests run as two Singles
 * zipped together, so the result fails if either request fails.
 */
package app.linkedin2

import com.pritelor.integration.linkedin.data.PersonV2Deserializer
import com.pritelor.integration.linkedin.data.ShareV2Serializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.auth.network.BearerTokenInterceptor
import app.auth.network.TokenRefreshAuthenticator
import app.auth.network.UnauthorizedRetryInterceptor
import app.linkedin3.Person
import app.linkedin3.ShareUrl
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith
import integration.linkedin.LinkedInPreferences
import integration.linkedin.LinkedInScopes
import integration.linkedin.LinkedInSessionManager
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.github.scribejava.core.oauth.OAuth20Service

class LinkedInProfileRepository(
    config: LinkedInScopes,
    oAuth20Service: OAuth20Service,
    loginManager: LinkedInSessionManager,
    private val accountManager: LinkedInPreferences,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
    baseUrl: String
): ProfileProvider {

    /**
     * Base client of the shared Retrofit: an OkHttp authenticator, which OkHttp calls on 401
     * responses, a bearer token from a lambda that reads the stored account, and
     * UnauthorizedRetryInterceptor.
     */
    private val authClient = okHttpClient.newBuilder()
        .authenticator(TokenRefreshAuthenticator(oAuth20Service, accountManager))
        .addInterceptor(BearerTokenInterceptor { accountManager.getAccount()?.accessToken })
        .addInterceptor(UnauthorizedRetryInterceptor(
            config, accountManager, loginManager
        ))
        .build()

    /**
     * With these adapters, Person responses and ShareUrl bodies pass through the custom classes
     * instead of Gson's reflective mapping.
     */
    private val gsonBuilder = GsonBuilder().apply {
        registerTypeAdapter(Person::class.java, PersonV2Deserializer())
        registerTypeAdapter(ShareUrl::class.java, ShareV2Serializer())
    }

    private val retrofit = Retrofit.Builder()
        .client(authClient)
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Uses the accessToken argument rather than the stored account. Retrofit.newBuilder keeps the
     * base URL and the converters and swaps only the client, so this call does not go through
     * authClient.
     */
    override fun getProfile(accessToken: String): Single<Person> {
        val client = okHttpClient.newBuilder()
            .addInterceptor(BearerTokenInterceptor { accessToken })
            .build()
        val authenticatedRetrofit = retrofit.newBuilder()
            .client(client)
            .build()
        val api = authenticatedRetrofit.create(LinkedInApi::class.java)
        // The projection asks for the id, both names and the display image streams;
        // PersonV2Deserializer parses the reply.
        val person = api.getMe(
            "(id,firstName,lastName,profilePicture(displayImage~:playableStreams))"
        )
        // Unwraps elements[0]["handle~"].emailAddress. An empty elements array makes first()
        // throw, and RxJava map turns that into an error of this Single.
        val email = api.getEmail()
            .map { it.getElements() }
            .map { it.getFirstObject() }
            .map { it.getHandle() }
            .map { it.getEmailAddress() }
        // zipWith subscribes to both requests and pairs their results once both succeed; the first
        // error ends the zip with that error.
        return person.zipWith(email)
            .map { it.toProfileWithEmail() }
    }

    companion object

}

/**
 * Gson returns null for a missing member, so a missing "elements" here, or a missing "handle~" in
 * getHandle, fails the non-null return type.
 */
private fun JsonObject.getElements(): JsonArray =
    getAsJsonArray("elements")

private fun JsonArray.getFirstObject(): JsonObject =
    first().asJsonObject

private fun JsonObject.getHandle(): JsonObject =
    getAsJsonObject("handle~")

private fun JsonObject.getEmailAddress(): String =
    get("emailAddress").asString

/**
 * Keeps every Person field from the profile and replaces only emailAddress.
 */
private fun Pair<Person, String>.toProfileWithEmail(): Person =
    first.copy(emailAddress = second)
