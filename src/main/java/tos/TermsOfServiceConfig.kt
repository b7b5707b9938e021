package tos

import com.selbero.azimov.Controller
import com.selbero.azimov.R

/**
 * Config for the Terms of Service.
 */
open class TermsOfServiceConfig {

  /**
   * Read from app resources on every call, so the value can differ per build resource set.
   */
  open fun isTermsOfServiceEnabled(): Boolean {
    return Controller.getAppContext().resources.getBoolean(R.bool.terms_of_service_enabled)
  }
}
