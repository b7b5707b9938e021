/*
 * Drives the activity's action bar and status bar colors from two sources: a navigation drawer and
 * a scrolling RecyclerView. `attach` makes the window draw under the status bar and binds the
 * activity. `bindActivity` reloads colors from that activity and builds a scroll listener that
 * fades the primary color in as the list scrolls, writing the result into both
 * `transparentDrawable` and the status bar. Opening the drawer applies the opaque
 * `primaryDrawable`, and closing it posts a switch back to `transparentDrawable`, which keeps the
 * last fade color. `detach` installs a no-op listener, so `scrollListener` is only meaningful when
 * read after `attach`.
 */
package today

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Interpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import animation.SlideInterpolator
import app.schedule.ColorIds
import androidx.core.graphics.ColorUtils
import com.selbero.azimov.model.ThemeResources
import app.util.ValueUtil

class DrawerStatusBarController(
    context: Context,
) : DrawerLayout.DrawerListener {

    /**
     * Set only through `bindActivity`; each drawer callback and `applyTransparentBar` returns
     * early while it is null.
     */
    private var activity: FragmentActivity? = null

    /**
     * Starts fully transparent, but the scroll listener rewrites its color, so it holds the
     * current fade color rather than staying clear.
     */
    private val transparentDrawable = ColorDrawable(0)
    private val primaryDrawable = ColorDrawable(context.getColor(ColorIds.primary))

    /**
     * Initial values come from the constructor context; `bindActivity` overwrites both from the
     * bound activity.
     */
    private var primaryColor = context.getColor(ColorIds.primary)
    private var openedStatusBarColor = context.getColor(ColorIds.drawerStatusBar)

    /**
     * Returns whichever listener is current at the moment of reading, so a RecyclerView that added
     * an earlier instance keeps that one after a rebind.
     */
    val scrollListener: RecyclerView.OnScrollListener
        get() = _scrollListener

    private var _scrollListener: RecyclerView.OnScrollListener = IdleScrollListener()

    /**
     * Tries the framework action bar first, then the support action bar, and yields 0 when neither
     * is present.
     */
    private fun getActionBarHeight(activity: FragmentActivity): Int =
        activity.actionBar?.height
            ?: (activity as? AppCompatActivity)?.supportActionBar?.height ?: 0

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit

    /**
     * Only one bar is configured: the support action bar is touched only when the framework one is
     * null. The title is hidden and elevation zeroed on whichever is used.
     */
    private fun applyActionBarDrawable(activity: FragmentActivity, drawable: Drawable) {
        activity.actionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setBackgroundDrawable(drawable)
            elevation = 0f
        } ?: (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setBackgroundDrawable(drawable)
            setElevation(0F)
        }
    }

    /**
     * Same steps as `applyTransparentBar`, but it takes the activity captured when the drawer
     * closed instead of re-reading the field.
     */
    private fun applyTransparentBarDeferred(activity: FragmentActivity) {
        applyActionBarDrawable(activity, transparentDrawable)
        // Uses the drawable's current color, so the status bar returns to the scroll fade level
        // rather than to full transparency.
        activity.window.statusBarColor = transparentDrawable.color
    }

    override fun onDrawerOpened(drawerView: View) {
        val activity = activity ?: return

        applyActionBarDrawable(activity, primaryDrawable)
        activity.window?.statusBarColor = openedStatusBarColor
    }

    override fun onDrawerStateChanged(newState: Int) = Unit

    override fun onDrawerClosed(drawerView: View) {
        val activity = activity ?: return

        // The reset is posted to the drawer view's queue and runs later with the captured
        // activity, even if `detach` has cleared the field by then.
        drawerView
            .post {
                applyTransparentBarDeferred(activity)
            }
    }

    fun attach(activity: FragmentActivity) {
        bindActivity(activity)

        activity.window?.apply {
            // These flags let content lay out behind the status bar, so a transparent or partly
            // faded color shows the list underneath.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun detach() = bindActivity(null)

    fun applyTransparentBar() {
        val activity = activity ?: return

        applyActionBarDrawable(activity, transparentDrawable)
        activity.window?.statusBarColor = transparentDrawable.color
    }

    /**
     * Passing null drops the activity and installs `NullScrollListener`, so a listener read
     * afterwards no longer touches any window.
     */
    fun bindActivity(activity: FragmentActivity?) {
        this.activity = activity
        if (activity == null) {
            _scrollListener = NullScrollListener()
        } else with(activity) {
            openedStatusBarColor = getColor(ColorIds.drawerStatusBar)
            primaryColor = ThemeResources.getColorRes(activity, ColorIds.primary)
            // Recolors the existing drawable in place, so the instance applied in `onDrawerOpened`
            // picks up the bound activity's primary color.
            primaryDrawable.color = primaryColor
            _scrollListener = object : RecyclerView.OnScrollListener() {

                private val interpolator: Interpolator = SlideInterpolator()
                // Is 0 if the action bar has no height yet; `onScrolled` retries the lookup until
                // it gets a nonzero value.
                private var threshold = getActionBarHeight(activity) * 3

                // fades the transparent bar into the primary color over three action bar heights
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (threshold == 0)
                        threshold = getActionBarHeight(activity) * 3
                    // Example: an action bar height of 56 gives a threshold of 168, and a scroll
                    // offset of 84 gives a percent of 0.5 before interpolation.
                    val percent = recyclerView.computeVerticalScrollOffset().toFloat() / threshold
                    val part = ValueUtil.clampFloat(interpolator.getInterpolation(percent), 0f, 1f)
                    // An interpolated value of 0.5 gives 127.5, which truncates to an alpha of
                    // 127. Values are clamped to 0–255 because the fraction is clamped first.
                    val partAlpha = (part * 255).toInt()
                    val partColor = ColorUtils.setAlphaComponent(
                        primaryColor,
                        partAlpha,
                    )

                    // If the action bar already uses this drawable as its background, changing the
                    // color recolors the bar at the same time as the status bar.
                    transparentDrawable.color = partColor
                    window?.statusBarColor = partColor
                }
            }
        }
    }

    /**
     * `IdleScrollListener` is the placeholder before any bind, and `NullScrollListener` is
     * installed after `detach`. Neither overrides any callback.
     */
    class IdleScrollListener : RecyclerView.OnScrollListener()
    class NullScrollListener : RecyclerView.OnScrollListener()
}
