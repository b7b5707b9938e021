/*
 * Hosts the app's navigation screen: a single fragment container plus an optional toolbar styled
 * from the launching intent's extras. onCreate builds the theme objects, inflates the layout,
 * attaches itself to the NavPresenter and restores or creates a NavViewState. That state either
 * makes the presenter load the intent's "navigation" Uri or only sets the title. render receives
 * each new state, swaps the fragment and updates the title, debug text and error snackbar. It also
 * stores the state in currentState, which onSaveInstanceState writes back under the same keys
 * restoreViewState reads.
 */
package com.pritelor.core.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.details.FragmentHost
import app.events.Nav
import actions.TabsAction
import app.res2.LayoutRes
import app.res2.ResIdsFirst
import app.res2.ResourceIds
import navigation3.NavPresenter
import navigation3.NavView
import navigation3.NavViewState
import navigation3.ToolbarStyle
import app.theme2.ThemeManager
import snackbar.SnackbarBuilder

class NavActivity : AppCompatActivity(), NavView {

    private lateinit var themer: ThemeManager
    private lateinit var theme: ToolbarStyle
    private lateinit var toolbar: Toolbar
    private lateinit var tvDebug: TextView
    private lateinit var currentState: NavViewState
    private val navigator = NavPresenter()

    /**
     * Nothing happens when the action or its fragment is null. Otherwise the fragment replaces
     * whatever is in fragment_container, and the swap goes on the back stack only when the action
     * asks for it.
     */
    private fun showFragment(action: TabsAction?) {
        val fragment = action?.fragment ?: return

        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(ResourceIds.fragment_container, fragment, "")

        if (action.addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction.commit()
    }

    /**
     * State is rebuilt only when the bundle holds a "navigation" Uri, and a missing title becomes
     * "". With no bundle, or a bundle saved while replaceInfo was null, the result is a state with
     * loading = true, which makes applyViewState load the intent's Uri again.
     */
    private fun restoreViewState(savedInstanceState: Bundle?): NavViewState {
        return savedInstanceState?.run {
            getParcelable<Uri?>("navigation")?.let { uri: Uri ->
                NavViewState(
                    getBoolean("LOADING"),
                    TabsAction(Nav(uri)),
                    getString("TITLE") ?: "",
                    getString("DEBUG_TEXT")
                )
            }
        } ?: NavViewState(loading = true)
    }


    /**
     * The extras default to showing the toolbar and to the stock toolbar color resources. This
     * must run before setupViews, which reads both theme and themer.
     */
    private fun initTheme() {
        intent.run {
            val showToolBar = getBooleanExtra("SHOW_TOOL_BAR", true)
            val toolBarColorRes = getIntExtra("TOOL_BAR_COLOR_RES", ResIdsFirst.tool_bar_color)
            val toolBarTextColorRes = getIntExtra("TOOL_BAR_TEXT_COLOR_RES", ResIdsFirst.tool_bar_text_color)

            theme = ToolbarStyle(this@NavActivity, toolBarColorRes, toolBarTextColorRes, showToolBar)
            themer = ThemeManager(this@NavActivity, theme)
        }
    }

    private fun setupViews() {
        setContentView(LayoutRes.activity_nav)

        tvDebug = findViewById(ResourceIds.tv_debug)
        toolbar = findViewById(ResourceIds.tb_actionbar)

        if (theme.isTranslucent()) {
            toolbar.title = ""
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }

        themer.applyThemers()
    }

    private fun applyViewState(viewState: NavViewState) {
        // A loading state needs a "navigation" Uri extra; without one this throws, so launching
        // the activity without that extra fails during onCreate.
        if (viewState.loading) {
            val uri = intent.getParcelableExtra<Uri>("navigation")
                ?: throw IllegalArgumentException(("Intent does not contain a valid uri"))
            navigator.loadUri(uri)
        } else {
            themer.setTitle(viewState.title)
        }
    }

    /**
     * Debug text and error are applied only when non-null, so an earlier debug text stays on
     * screen until a new one arrives.
     */
    override fun render(viewState: NavViewState) {
        showFragment(viewState.replaceInfo)

        themer.setTitle(viewState.title)

        viewState.debugText?.run { tvDebug.text = this }

        viewState.error?.run { SnackbarBuilder.create().message(this.message).show() }

        currentState = viewState
    }

    override fun onBackPressed() {
        val page = supportFragmentManager.findFragmentById(ResourceIds.fragment_container) as? FragmentHost
        // When the hosted page reports true from handleBackPress, the back press is consumed and
        // nothing is popped.
        if (page?.handleBackPress() == true) {
            return
        }
        // With exactly one entry left, it is popped here first, so super.onBackPressed runs
        // against an empty back stack.
        if (supportFragmentManager.backStackEntryCount == 1) {
            supportFragmentManager.popBackStackImmediate()
        }
        super.onBackPressed()
    }

    /**
     * The presenter is attached before applyViewState, because a loading state calls
     * navigator.loadUri straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initTheme()
        super.onCreate(savedInstanceState)

        setupViews()

        navigator.attachView(this)

        currentState = restoreViewState(savedInstanceState)

        applyViewState(currentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        navigator.onCleared()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            // These keys must match the ones restoreViewState reads. Example: a null replaceInfo
            // saves a null Uri, so the next restore ignores LOADING and TITLE and starts loading
            // again.
            putBoolean("LOADING", currentState.loading)
            // With no action bar the title is taken from the current state.
            putString("TITLE", supportActionBar?.title?.toString() ?: currentState.title)
            putString("DEBUG_TEXT", currentState.debugText)
            putParcelable("navigation", currentState.replaceInfo?.nav?.toUri())
        }
    }
}
