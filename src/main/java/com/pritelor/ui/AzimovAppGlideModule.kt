package com.pritelor.ui

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.pritelor.core.model.AppInfoProvider
import app.extensions.defaultInstance
import app.http.auth.HttpClients
import java.io.InputStream

/**
 * Use OkHttp in combination with Glide for loading remote image content.
 */
@GlideModule
class AzimovAppGlideModule : AppGlideModule() {

    /**
     * Builds one OkHttp client with API headers and HTTPS redirect handling for Glide's remote
     * image loads.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // this sets up GlideUrl so that its loading goes through OkHttp
        val client = HttpClients.ClientBuilder()
            .withDefaultCertificatePins()
            .withApiHeaders(defaultInstance().getComponent(AppInfoProvider::class.java))
            .withHttpsRedirect()
            .build()

        // replace is called on glide.registry with GlideUrl and InputStream plus an OkHttp factory,
        // so it does not go through the `registry` parameter passed in.
        glide.registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    /**
     * Returning false means Glide does not read modules from the manifest; only the annotated
     * module applies.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
