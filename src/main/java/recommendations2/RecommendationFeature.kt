/*
 * Wires up the recommendations feature. Each create method returns a new default implementation.
 * The app component is resolved once, lazily: it is taken from the core model, or built when the
 * lookup throws. Subclasses can swap the header provider by overriding createHeaderProvider, which
 * createPresenter calls every time.
 */
package recommendations2

import androidx.fragment.app.Fragment
import app.menu.ViewHolderFactories as PermissionHolder
import app.menu.ViewHolderFactory
import app.modules.ComponentInitializer
import app.recommend.RecommendAppInitializer
import app.recommend.RecommendationsAppComponent
import app.recommend.RecommendationsComponent
import app.sync.BackgroundExecutor
import app.ui.details.FragmentHost
import com.pritelor.core.model.CoreModel
import com.pritelor.library.feature.recommendations.screen.view.RecommendationViewFactory
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsFragment
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsPresenter
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsView

open class RecommendationFeature(private val product: CoreModel) : RecommendationFeatureApi {

    /**
     * Kotlin's default lazy is synchronized, so the lookup or build happens only once even when
     * getAppComponent is called from several threads.
     */
    private val appComponentLazy = lazy {
        try {
            product.getComponent(RecommendationsComponent::class.java)
        } catch (e: IllegalArgumentException) {
            // No component registered yet: build one and schedule its initializer
            RecommendationsAppComponent(product).apply {
                init()
                val initializer: ComponentInitializer<RecommendationsComponent> = RecommendAppInitializer()
                initializer.component = this
                // init() has already run synchronously, but the initializer runs on the startup
                // queue, so the component may be returned before the initializer has finished.
                BackgroundExecutor.startupQueue().execute(initializer)
            }
        }
    }

    override fun createStrings(): RecommendationStrings = DefaultRecommendationStrings()
    override fun createScreen(fragment: FragmentHost): RecommendationsView = RecommendationsPresenter(this, fragment)

    open fun createHeaderProvider(): HeaderProvider = DefaultHeaderProvider()
    override fun createDetailsDisplay(): RecommendationDetailsDisplay = RecommendationDetails()

    override fun getPath(): String =
        "/recommendations"
    override fun createFragment(): Fragment = RecommendationsFragment()
    override fun getAppComponent(): RecommendationsComponent = appComponentLazy.value

    /**
     * A new header provider is created for each view factory.
     */
    override fun createPresenter(): RecommendationViewFactory = RecommendationViewFactory(createHeaderProvider())

    override fun createViewHolderFactory(): ViewHolderFactory = PermissionHolder.RECOMMENDATIONS
    override fun createCellSettings(): CellSettings = DefaultCellSettings()

    fun initialize() {}

    companion object {

    }
}
