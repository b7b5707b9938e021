package tos

import app.analytics.AnalyticsComponent
import app.features.ComponentHolder
import menu.MenuConfigs
import app.menu.ViewHolderFactories

/**
 * Route that handles displaying a Terms of Service for the app.
 */
open class TermsOfServiceRoute(
  private val analyticsComponent: AnalyticsComponent
) : ComponentHolder {

  override fun createFragment(): TermsOfServiceFragment {
    return TermsOfServiceFragment()
  }

  val menuConfig: MenuConfigs.MenuConfig
    get() = MenuConfigs.DEFAULT

  override fun createViewHolderFactory() = ViewHolderFactories.DEFAULT

  /**
   * Stays equal to PATH_TERMS_OF_SERVICE for lookups by path.
   */
  override fun getPath(): String {
    return PATH_TERMS_OF_SERVICE
  }

  /**
   * Each call builds a new use case sharing this route's analytics component.
   */
  open fun createUseCase(): TermsOfServiceUseCase
      = TermsOfServiceUseCase(analyticsComponent)

  fun cleanUp() {
    // no-op
  }

  companion object {
    // The canonical path for this route.
    const val PATH_TERMS_OF_SERVICE = "/terms_of_service"
  }
}
