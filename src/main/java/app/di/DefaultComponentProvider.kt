/*
 * Builds the login feature's collaborators from a ProductCore and a LoginHandler. The HTTP client,
 * base URL and Retrofit service are each created on first use and then reused, so every createApi
 * call shares one client and one service. The client takes its access token and API headers from
 * components looked up on product. The other factory methods build a new object on each call.
 */
package app.di

import v4.LoginHandler
import app.extensions.getAppComponent2
import app.http.auth.HttpClients
import app.login2.RetrofitLoginService
import auth2.AuthenticatorAdapter
import auth2.DefaultUserStateProvider
import auth2.FieldValidator
import auth2.InputValidator
import auth2.LoginAuthenticator
import auth2.LoginEmailSender
import auth2.LoginEmailService
import auth2.UserStateProvider
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.user.UserManager
import okhttp3.OkHttpClient
import login.LoginConfig

class DefaultComponentProvider(
  private val product: ProductCore,
  private val authenticator: LoginHandler
) : ResourceProvider {
  private val clientLazy = lazy {
    HttpClients.ClientBuilder()
      .withAccessToken(product.getAppComponent2(UserManager::class))
      .withApiHeaders(product.getAppComponent2(AppInfoProvider::class))
      .build()
  }

  /**
   * BaseUrlProvider is itself the initializer, so ApiEndpoint is asked only once per provider
   * instance.
   */
  private val baseUrlLazy = lazy(BaseUrlProvider)

  /**
   * Only createApi forces this, and it builds the client and reads the base URL first, so no
   * network object exists before then.
   */
  private val apiLazy = lazy { RetrofitLoginService(client = client(), baseUrl = baseUrl()) }

  private fun baseUrl(): String = baseUrlLazy.value

  private fun client(): OkHttpClient = clientLazy.value

  private fun apiService(): RetrofitLoginService = apiLazy.value

  override fun createSession(): InputValidator = FieldValidator()

  override fun createStore(): UserStateProvider =
    DefaultUserStateProvider(
      LoginConfig(),
      product.getAppComponent2(AppInfoProvider::class)
    )

  override fun createApi(): LoginEmailSender = LoginEmailService(apiService())

  override fun createAuthenticator(): LoginAuthenticator = AuthenticatorAdapter(authenticator)
}
