/*
 * Implements LoginService with Retrofit, using Gson conversion and RxJava 2 call adapters, and
 * turns both HTTP responses and call failures into SendEmailResult values.
 */
package app.login2

import auth.SendEmailResult
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import r4.LoginApi

class RetrofitLoginService(client: OkHttpClient, baseUrl: String) : LoginService {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    override fun sendLoginEmail(eventCode: String, email: String, signature: String?): Single<SendEmailResult> {
        val request = LoginEmailRequest(eventCode, email)

        // Creates a LoginApi proxy on each call from the shared Retrofit instance. Every response
        // becomes a result: the first flag comes from response.isSuccessful, and the second is
        // true only for a 429 status. Any error is replaced by SendEmailResult(false), so the
        // Single never fails.
        return retrofit.create(LoginApi::class.java)
                .sendLoginEmail(request, signature)
                // 429: too many requests
                .map { response -> SendEmailResult(response.isSuccessful, response.code() == 429) }
                .onErrorReturn { SendEmailResult(false) }
    }

}
