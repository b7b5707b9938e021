/*
 * Supplies the survey feature's route path, screen strings, fragment and menu view holder; the
 * ProductCore given to the constructor is passed to each menu view holder it creates, and
 * registerRoutes adds no routes.
 */
package app.consts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.menu.MenuItemViewHolderBase
import app.menu.ViewHolderFactory
import app.res2.LayoutRes
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import survey.SurveyFragment
import survey.SurveyMenuViewHolder

open class SurveyFeatureImpl(private val product: ProductCore): SurveyFeature {
    override fun getPath() = "/surveys"

    override fun registerRoutes() {
    }

    /**
     * A new SurveyStrings, built from the app context, serves as the Category on each call.
     */
    override fun createScreen() =
        SurveyStrings(Controller.getAppContext())

    override fun createFragment(): Fragment =
        SurveyFragment()

    override fun createViewHolderFactory() =
        object : ViewHolderFactory {
            // Inflating with attachToRoot false means group only supplies layout params; the view
            // is not added to it here.
            override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolderBase =
                SurveyMenuViewHolder(inflater.inflate(LayoutRes.L1, group, false), product)
        }

    companion object {
    }
}
