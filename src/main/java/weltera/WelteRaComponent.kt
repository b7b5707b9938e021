package weltera

import androidx.fragment.app.Fragment
import app.features.ComponentHolder
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import com.selbero.azimov.Controller
import surveys.SurveyRepository
import weltera.ui.WelteRaFragment

/**
 * The web surveys feature, registered with the core under this class: where its surveys come from,
 * its screen (the surveys' list) and menu row, and what its screens read.
 */
interface WelteRaComponent : ComponentHolder {
    fun surveyRepository(): SurveyRepository

    fun initialize()

    fun resources(): WelteRaResources = WelteRaResources(Controller.getAppContext())

    val config: WelteRaConfig
        get() = WelteRaConfig()

    override fun createFragment(): Fragment = WelteRaFragment()

    override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.DEFAULT
}
