/*
 * Shows a screen built from a RecyclerView that concatenates a carousel adapter and a schedule
 * list adapter, backed by a `TodayViewModel` scoped to the activity. Actions from either adapter
 * reach the view model as `ScreenAction` intents through `onIntent`. The view model's state flow
 * is collected for the view's lifetime and fanned out to the header, the list, deep-link
 * navigation, login requests and take-over actions. `DrawerStatusBarController` is attached in
 * `onCreate`, hooked to the drawer and the list in `onViewCreated`, and detached in `onDestroy`.
 */
package today

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.schedule.AppComponent
import app.schedule.ColorIds
import app.schedule.ScheduleScreenComponent
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import app.screens2.BaseFragment
import app.ui.ListAdapter
import app.ui.binding.RecyclerBinding
import app.util.ReplaceInfoUtil
import action3.ActionRegistry
import action2.ActionRegistryHolder
import action2.runIfSupported
import actions.menu.ActionViewProvider
import app.events.Nav
import app.sync.AttendeeApi
import com.selbero.azimov.model.ThemeResources
import feature.today.ui.TodayComponent
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.rx2.asFlow
import schedule.ScheduleItem
import schedule.session.list.ScheduleAdapter
import schedule2.AuthenticationState
import app.schedule.state.RenderState
import com.pritelor.library.feature.today.view.ScreenAction

class TodayFragment : BaseFragment() {

    /**
     * Assigned in `onCreateView` and read again in `onDestroy` to remove scroll listeners.
     */
    private lateinit var binding: RecyclerBinding

    private val todayComponent: TodayComponent by lazy {
        defaultInstance().getScreenComponent2(TodayComponent::class)
    }
    /**
     * Keyed to the activity's ViewModelStore, so this view model outlives individual instances of
     * this fragment and keeps its state across fragment recreation.
     */
    private val viewModel: TodayViewModel by lazy {
        ViewModelProvider(requireActivity(), todayComponent.createViewModelFactory()).get(TodayViewModel::class.java)
    }
    /**
     * Created lazily from `requireContext`; its first use is in `onCreate`, which needs the
     * fragment to be attached.
     */
    private val drawerController: DrawerStatusBarController by lazy {
        DrawerStatusBarController(requireContext())
    }
    private val actions: ActionRegistry by lazy {
        defaultInstance().getAppComponent2(ActionRegistryHolder::class).getRegistry()
    }

    private val adapter: CarouselAdapter by lazy {
        CarouselAdapter(
            todayComponent.imageLoader,
            todayComponent.createCardBinder(::onIntent),
        )
    }

    /**
     * Row actions are wrapped as `ExecuteAction` in List layout mode and go through the view
     * model. The adapter's work scope combines `lifecycleScope` with the IO dispatcher, and the
     * `!!` throws if no schedule config is set.
     */
    private val listAdapter: ListAdapter<ScheduleItem> by lazy {
        ScheduleAdapter(
            defaultInstance().getScreenComponent2(ScheduleScreenComponent::class).getViewHolderFactoryRegistry(),
            defaultInstance().getAppComponent2(AppComponent::class).scheduleConfig!!,
            ActionViewProvider(actions),
            { onIntent(ScreenAction.ExecuteAction(it, ScreenAction.LayoutMode.List)) },
            lifecycleScope + Dispatchers.IO,
        )
    }

    private val authListener = AuthListener()

    override fun shouldRegisterOnCreate(): Boolean = false

    private fun onIntent(intent: ScreenAction) = viewModel.onIntent(intent)

    /**
     * Acts only on a take-over state that is `RenderReady`; anything else is left for a later
     * emission.
     */
    private fun handleState(state: TodayState) {
        val take = state.takeOverRenderState ?: return

        if (take !is RenderState.RenderReady)
            return

        val layoutMode: ScreenAction.LayoutMode? = take.getTag(ScreenAction.LayoutMode)
        val pureModel = take.current

        // `runIfSupported` returns a Boolean. When it is true, the callback consumes the take-over
        // with the model it receives; when it is false, the `also` branch consumes it with the
        // unchanged pure model, so the take-over is consumed in both cases.
        runIfSupported(actions, requireActivity(), pureModel) { model ->
            onIntent(ScreenAction.ConsumeTakeOverAction(pureModel, model, layoutMode))
        }.takeUnless { it }
            ?.also {
                onIntent(ScreenAction.ConsumeTakeOverAction(pureModel, pureModel, layoutMode))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Attached before `super.onCreate`; this is also the moment the lazy controller is first
        // built from the context.
        drawerController.attach(requireActivity())
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        defaultInstance().getScreenComponent2(ScheduleScreenComponent::class).getStyle().configure(requireContext())
        binding = RecyclerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the controller's fade listener from the list before `detach` swaps in the no-op
        // listener.
        binding.recyclerView.clearOnScrollListeners()
        drawerController.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        // Reapplies the current fade color to both bars each time the view is recreated.
        drawerController.applyTransparentBar()
        activity.findViewById<DrawerLayout>(ViewIds.drawerLayout)?.apply {
            findViewById<View>(ViewIds.leftDrawerViewPadding)?.visibility = View.GONE
            addDrawerListener(drawerController)

            // let the left drawer lay out under the status bar without extra top padding
            findViewById<View>(ViewIds.leftDrawer)?.apply {
                fitsSystemWindows = true
                findViewById<View>(ViewIds.leftDrawerViewPadding)
                    ?.updateLayoutParams<ViewGroup.LayoutParams> { height = 0 }
            }
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The carousel adapter comes first, so its items sit above the schedule rows in one
            // scrolling list.
            adapter = ConcatAdapter(
                this@TodayFragment.adapter,
                listAdapter,
            )

            // A vertical divider between rows, matching the vertical LinearLayoutManager.
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                .apply {
                    val c: Drawable = context.getDrawable(ViewStyleResources.listDivider)!!
                    setDrawable(c)
                }
                .also(::addItemDecoration)

            // Every edge effect the list creates is tinted with the theme's overscroll color
            // through `ColoredEdgeEffectFactory`.
            edgeEffectFactory = ColoredEdgeEffectFactory(ThemeResources.getColorRes(context, ColorIds.overscroll))

            // Insets are copied into the carousel adapter and returned unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
                this@TodayFragment.adapter.setWindowInsets(WindowInsetsCompat(windowInsets))
                return@setOnApplyWindowInsetsListener windowInsets
            }
            // Requests a fresh inset pass so the listener runs even if insets were dispatched
            // before it was set.
            requestApplyInsets()
            // Read after `attach` in `onCreate`, so this is the bound fading listener rather than
            // the idle placeholder.
            addOnScrollListener(drawerController.scrollListener)
        }

        // Load is requested before collection starts; its results arrive through the same state
        // flow.
        onIntent(ScreenAction.LoadAction)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state
                .collect { state ->
                    adapter.setHeader(state.header)
                    // A child coroutine waits for `submitList`'s Rx result, so a slow diff does
                    // not hold up the rest of this state's handling; errors from it are dropped by
                    // `onErrorComplete`.
                    launch {
                        listAdapter
                            .submitList(state.list)
                            .onErrorComplete()
                            .toObservable<Unit>()
                            .asFlow()
                            .collect()
                    }

                    // The ephemeral deep link is cleared before navigating, so a later emission of
                    // the same state does not navigate twice.
                    state.deepLink?.also {
                        onIntent(ScreenAction.ClearEphemeralAction)
                        ReplaceInfoUtil.post(Nav(it))
                    }
                    if (state.authState == AuthenticationState.REQUESTED) {
                        // Moving to `AUTHENTICATING` right after starting login stops later
                        // emissions from starting login again while it is in progress.
                        AttendeeApi.getInstance().ensureLogin(activity, authListener)

                        onIntent(ScreenAction.AuthChangeAction(AuthenticationState.AUTHENTICATING))
                    }

                    handleState(state)
                }
        }
    }

    /**
     * Reuses the default edge effect and only changes its color.
     */
    class ColoredEdgeEffectFactory(private val color: Int) : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect =
            super.createEdgeEffect(view, direction).also {
                it.color = color
            }
    }

    /**
     * Declared `inner` so it can reach `onIntent`. Both no-result and failure map to
     * `NOT_AUTHENTICATED`, and `refreshAfter` is ignored on success.
     */
    private inner class AuthListener : AttendeeApi.SyncCallback {
        override fun onNoResult() {
            onIntent(ScreenAction.AuthChangeAction(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onFailure() {
            onIntent(ScreenAction.AuthChangeAction(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onSuccess(refreshAfter: Boolean) {
            onIntent(ScreenAction.AuthChangeAction(AuthenticationState.AUTHENTICATED))
        }
    }
}
