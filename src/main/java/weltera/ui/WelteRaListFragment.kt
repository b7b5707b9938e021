/*
 * Displays one page of surveys by reading the WelteRaViewModel stored in its arguments and showing
 * either a list of surveys or an error in its empty view. Views are looked up in onViewCreated,
 * and the model is applied later in onActivityCreated, which relies on those views being assigned
 * already. Tapping a survey posts a navigation event that opens the survey's URL under its title.
 * Whether the URL opens externally is decided by the screen component's config.
 */
package weltera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.emptystate2.bindEmptyView
import app.events.Nav
import app.extensions.getScreenComponent
import app.res2.LayoutRes
import app.screens2.BaseFragment
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.view.emptyview.EmptyView
import weltera.R
import weltera.WelteRaComponent

class WelteRaListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: EmptyView
    private val clickListener = SurveyClickHandler()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument or any other model type matches neither branch, so the empty view
        // stays as it was built.
        val surveysModel = arguments?.getSerializable(VIEW_MODEL_KEY) as? WelteRaViewModel
        if (surveysModel is WelteRaViewModel.WelteRaLoaded) {
            showSurveys(surveysModel)
        } else if (surveysModel is WelteRaViewModel.WelteRaError) {
            showError(surveysModel)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragmentWelteRaList,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.rvSurveys) as RecyclerView
        emptyView = view.findViewById(R.id.emptyView) as EmptyView
        EmptyView.Builder.of(emptyView).build()
    }

    private fun showError(error: WelteRaViewModel.WelteRaError) {
        recyclerView.visibility = View.GONE
        // Passes neither a category nor a click listener to the error display.
        emptyView.bindEmptyView(error.image, error.title,error.subtitle, null, null)
    }

    private fun showSurveys(loaded: WelteRaViewModel.WelteRaLoaded) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A new adapter is created for each call, holding the click handler that is shared by all
        // rows.
        val adapter = SurveyListAdapter(clickListener)
        adapter.setSurveys(loaded.surveyList)
        recyclerView.adapter = adapter
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    class SurveyClickHandler() : SurveyListAdapter.SurveyClickListener {
        override fun onSurveyClick(survey: WelteRaViewModel.WelteRaLoaded.WebSurvey) {
            val nav = Nav("/web")
            nav.setTitle(survey.title)
            nav.setTargetUrl(survey.url)
            nav.setOpenExternally(
                CoreModel.getInstance().getScreenComponent(WelteRaComponent::class.java).config.openExternally
            )
            ReplaceInfoUtil.post(nav)
        }
    }

    companion object {
        /**
         * WelteRaPagerAdapter stores each page's model under this same key.
         */
        const val VIEW_MODEL_KEY : String = "WelteRaListFragment.viewModel"
    }
}
