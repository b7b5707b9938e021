/*
 * Lazily builds and hands out the theming objects. It creates an OkHttp client carrying an access
 * token and API headers, and a ThemeRepository that uses that client. It also creates a data cache
 * and a storage that share one StoreProvider, a DataRepository over those three, a GalleryModule
 * over the repository, and a FeatureThemeProvider over the gallery module. Each object is built on
 * first request and then reused for the locator's lifetime. The lazy builders call the open
 * getters rather than the fields, so a subclass that overrides a getter also changes every object
 * built on top of it.
 */
package app.support

import android.content.Context
import app.modules.BaseComponent
import app.http.auth.HttpClients
import app.support.cache.DataCache
import app.support.cache.DataStorage
import app.support.gallery.GalleryModule
import app.support.cache.DataRepository
import app.theme.ThemeRepository
import feature.theme.FeatureThemeProvider
import feature.theme.ThemeProvider
import app.theming.ThemingServiceUrl
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.StoreProvider
import com.pritelor.core.user.UserManager

open class ServiceLocator(
    private val appContext: Context,
    private val product: CoreModel
) : BaseComponent {


    override fun init() {

    }

    /** Forgets the stored themes (AttendeeApi, at sign-out). */
    open fun reset() = getRepository().clear()

    open fun getThemeProvider(): ThemeProvider = themeProvider
    /**
     * The JvmName renames the property's JVM getter so that it does not clash with the explicitly
     * declared getter of the same name. The same applies to the other renamed lazies below.
     */
    @get:JvmName("themeProviderLazy")
    private val themeProvider: ThemeProvider by lazy {
        FeatureThemeProvider(getGalleryModule())
    }

    protected open fun getSessionManager(): ThemeRepository = sessionManager
    @get:JvmName("sessionManagerLazy")
    private val sessionManager: ThemeRepository by lazy {
        // Building this also builds the HTTP client and the ThemingServiceUrl, which supplies the
        // base URL from the app context.
        ThemeRepository(
            getHttpClientInstance(), getTrackerInstance().getBaseUrl(),
            product.getComponent(AppInfoProvider::class.java)
        )
    }

    private fun getHttpClientInstance(): okhttp3.OkHttpClient = httpClient

    private fun getTrackerInstance(): ThemingServiceUrl = tracker

    private val tracker: ThemingServiceUrl by lazy {
        ThemingServiceUrl(appContext)
    }

    protected open fun getDataCache(): DataCache = dataCache

    @get:JvmName("dataCacheLazy")
    private val dataCache: DataCache by lazy {
        DataCache(cache)
    }

    // shared by the data cache and the storage
    private val cache = StoreProvider()

    protected open fun getStorage(): DataStorage = storage

    @get:JvmName("storageLazy")
    private val storage: DataStorage by lazy {
        DataStorage(cache)
    }

    protected open fun getRepository(): DataRepository = repository

    @get:JvmName("repositoryLazy")
    private val repository: DataRepository by lazy {
        // Asking for the repository triggers the session manager, the data cache and the storage,
        // in that order.
        DataRepository(getSessionManager(), getDataCache(), getStorage())
    }

    open fun getGalleryModule(): GalleryModule = galleryModule

    @get:JvmName("galleryModuleLazy")
    private val galleryModule: GalleryModule by lazy {
        GalleryModule(getRepository())
    }


    private val httpClient: okhttp3.OkHttpClient by lazy {
        // The access token is taken from the product's UserManager component, and the API headers
        // from its AppInfoProvider component.
        HttpClients.ClientBuilder()
            .withAccessToken(product.getComponent(UserManager::class.java))
            .withApiHeaders(product.getComponent(AppInfoProvider::class.java))
            .build()
    }

}
