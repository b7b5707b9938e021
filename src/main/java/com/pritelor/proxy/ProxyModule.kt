/*
 * Declares the "proxy" module for the app's module system. It gives a name, a version read from
 * string resources, and two arrays of bundles that pair an interface class with implementations.
 * Both arrays are getters, so every read creates new RecommendationFeature, ElvaFenProvider,
 * NoOpProxyListener and other instances instead of reusing them.
 */
package com.pritelor.proxy

import android.content.Context
import com.pritelor.core.model.ProductCore
import jalletro.ProxyAppLazyInitializer
import app.modules.ComponentBundle
import app.modules.Module
import app.navigation.NavigationComponent
import survey3.SurveyBadgePresenter
import elvafen.ElvaFenProvider
import recommendations2.RecommendationFeature
import recommendations2.RecommendationFeatureApi
import weltera.WelteRaComponent

open class ProxyModule(context: Context, private val product: ProductCore) : Module {

    override val name: String = "proxy"

    override val extraComponents: Array<ComponentBundle<*>>
        get() {
            return arrayOf(
                ComponentBundle(
                    RecommendationFeatureApi::class,
                    RecommendationFeature(product)
                ),
                ComponentBundle(
                    WelteRaComponent::class,
                    ElvaFenProvider()
                )
            )
        }

    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(
                ComponentBundle(
                        ProxyListener::class,
                        NoOpProxyListener(),
                        ProxyAppLazyInitializer()
                ),
                ComponentBundle(NavigationComponent::class, SurveyBadgePresenter())
        )

    override val version = context.getString(R.string.proxy_version)
}
