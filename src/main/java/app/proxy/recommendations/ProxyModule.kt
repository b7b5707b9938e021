/*
 * Registers a ProxyRecommendationsApi under the key "proxy" after the base initializer has run.
 */
package app.proxy.recommendations

import app.recommend.RecommendAppInitializer
import app.recommend.RecommendationsComponent

class ProxyModule: RecommendAppInitializer() {

    override fun initialize(component: RecommendationsComponent) {
        super.initialize(component)
        component.apiRegistry.registerApi("proxy", ProxyRecommendationsApi())
    }
}
