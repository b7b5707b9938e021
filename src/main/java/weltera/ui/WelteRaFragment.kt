/*
 * Hosts the survey screen: a tab strip over a ViewPager with one page per WelteRaViewModel, plus
 * an empty view for the loading, fallback and retry states. The presenter made in createPresenter
 * drives the fragment through the WelteRaView methods, and loading starts again on every onResume.
 * setData hands the models to WelteRaPagerAdapter, which builds a WelteRaListFragment for each
 * page and passes that page's model in the fragment's arguments. onViewCreated assigns the
 * lateinit views and the adapter, so it must run before any presenter call reaches them.
 */
package weltera.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.emptystate2.bindEmptyView
import app.extensions.getScreenComponent
import app.res2.LayoutRes
import app.sync.AttendeeApi
import app.util.TabStripStyler
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.view.PagerSlidingTabStrip
import com.selbero.azimov.view.emptyview.EmptyView
import mvp.BaseFragment
import weltera.R
import weltera.WelteRaComponent

open class WelteRaFragment : BaseFragment<WelteRaView, WelteRaPresenter>(), WelteRaView {

    private lateinit var emptyView: EmptyView
    private lateinit var viewPager: ViewPager
    private lateinit var tabStrip: PagerSlidingTabStrip
    private lateinit var contentView: View
    private lateinit var pagerAdapter: WelteRaPagerAdapter

    override fun createPresenter(): WelteRaPresenter {
        return WelteRaPresenter(CoreModel.getInstance().getScreenComponent(WelteRaComponent::class.java),AttendeeApi.getInstance())
    }

    override fun getMvpView(): WelteRaView = this

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragmentWelteRa, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment comes back to the foreground, not only when it is first
        // shown.
        presenter.loadSurveys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.emptyView) as EmptyView
        contentView = view.findViewById(R.id.rl_content)
        viewPager = view.findViewById(R.id.viewPager) as ViewPager
        tabStrip = view.findViewById(R.id.tabStrip) as PagerSlidingTabStrip
        EmptyView.Builder.of(emptyView).build()
        pagerAdapter = WelteRaPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        TabStripStyler.applyDefaultStyle(tabStrip)
    }

    override fun renderFallback(
        image: Drawable?,
        title: String?,
        subtitle: String?,
        category: String
    ) {
        // The fallback state's button starts the login check through onOpenClickListener, while
        // renderPrompt's button reloads the surveys.
        emptyView.bindEmptyView(image,title,subtitle,category,onOpenClickListener)
    }

    override fun renderPrompt(
        image: Drawable?,
        title: String?,
        subtitle: String?,
        category: String
    ) {
        emptyView.bindEmptyView(image,title,subtitle,category,onRetryClickListener)
    }

    override fun showLoading() {
        // INVISIBLE keeps the content's layout space, unlike GONE, while the empty view shows its
        // loading state.
        contentView.visibility = View.INVISIBLE
        showEmptyLoading()
    }

    override fun showContent() {
        hideEmptyView()
        contentView.visibility = View.VISIBLE
    }

    override fun setData(viewModels: List<WelteRaViewModel>) {
        pagerAdapter.setViewModels(viewModels)
        // A single page needs no tabs, so the strip is hidden. Otherwise the strip is attached to
        // the pager and takes its titles from getPageTitle. An empty list also takes the visible
        // branch.
        if (viewModels.size == 1) {
            tabStrip.visibility = View.GONE
        } else {
            tabStrip.visibility = View.VISIBLE
            tabStrip.setViewPager(viewPager)
        }
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    private fun showEmptyLoading() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    private val onOpenClickListener = View.OnClickListener { view: View ->
        val api = AttendeeApi.getInstance()
        api.ensureLogin(activity, null)
    }

    private val onRetryClickListener = View.OnClickListener { view: View ->
        presenter.loadSurveys()
    }

    class WelteRaPagerAdapter(
        fragmentManager: FragmentManager
    ) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var viewModels : List<WelteRaViewModel> = emptyList()

        override fun getCount(): Int {
            return viewModels.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return viewModels[position].category
        }

        /**
         * Creates a new page fragment each time; the model goes into the arguments as a
         * Serializable under the key that WelteRaListFragment reads.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = WelteRaListFragment()
            val bundle = Bundle()
            bundle.putSerializable(WelteRaListFragment.VIEW_MODEL_KEY, viewModels[position])
            fragment.arguments = bundle
            return fragment
        }

        fun setViewModels(viewModels : List<WelteRaViewModel>) {
            this.viewModels = viewModels
            notifyDataSetChanged()
        }

        override fun getItemPosition(obj: Any): Int {
            // Returning POSITION_NONE for every page makes the notifyDataSetChanged call in
            // setViewModels destroy and recreate all pages, so each page gets the new models
            // instead of keeping an old fragment.
            return PagerAdapter.POSITION_NONE
        }

    }

}
