/*
 * A concrete schedule list that gets its dependencies from the screen component and its view model
 * from the activity, optionally filtered by a URI. The first read of viewModel builds or fetches
 * the model, sets title from the URI and applies the parsed filter, so title is known only after
 * that read. onStart resubscribes to the session state stream, then styles the action bar title.
 */
package com.pritelor.library.feature.schedule.view

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.view.emptyview.EmptyView
import app.extensions.getScreenComponent2
import app.util.CustomFontManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import schedule.AppIntegers
import app.schedule.AppLayouts
import app.schedule.ScheduleDependencies
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import schedule3.ScheduleListViewModel

open class SessionScheduleFragment : ScheduleListFragment() {

    override val dataSource: ScheduleDependencies =
        ProductCore.getInstance().getScreenComponent2(ScheduleDependencies::class)

    /**
     * Scoped to the activity, so fragments there share one model across configuration changes.
     * First access must come after attach. applyFilter runs once per fragment instance, possibly
     * on a shared model.
     */
    override val viewModel: ScheduleListViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            dataSource.createController()
        ).get(ScheduleListViewModel::class.java)
            .also { model ->
                statusHolder?.toUri()?.let { uri ->
                    title = uri.getQueryParameter("title") ?: appComponent.semantics.filteredListTitle
                    model.applyFilter(dataSource.getSessionBindings().parse(uri))
                }
            }
    }

    override val layoutResId: Int = AppLayouts.scheduleList
    override val emptyViewId: Int = ViewIds.emptyView
    override val recyclerViewId: Int = ViewIds.recyclerView

    private var title: String? = null

    override fun createEmptyView(view: View): EmptyView {
        // build may return null; then no tint is applied and a null icon is passed on.
        val drawable = ThemeResources.DrawableBuilder
            .forResource(ViewStyleResources.emptyStateIcon)
            .build()
            ?.apply {
                setTint(dataSource.getStyle().eventBgColor)
            }

        return EmptyView.Builder
            .of(view.findViewById(emptyViewId))
            .state(0)
            .title(appComponent.semantics.filteredListEmptyTitle)
            .message(appComponent.semantics.filteredListEmptySubtitle)
            .icon(drawable)
            .build()
    }

    override fun onStart() {
        super.onStart()

        // Cleared first so a repeated onStart doesn't leave two subscriptions to the stream.
        disposables.clear()

        // This read of viewModel also sets title, which the action bar code below uses. An error
        // ends the stream and is shown through renderError.
        disposables += viewModel.getSessionsViewState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> renderError(throwable) },
                onNext = { viewState ->
                    render(viewState)
                }
            )

        // Without an action bar the title is left as it is.
        supportActionBar?.let { actionBar ->
            val builder =
                CustomFontManager.getInstance(requireContext())
                    .styleText(
                        title,
                        resources.getInteger(AppIntegers.titleFont)
                    )

            // The color span covers the whole styled text.
            builder.setSpan(
                ForegroundColorSpan(dataSource.getStyle().defaultDayColor),
                0,
                builder.length,
                0
            )

            actionBar.setTitle(builder)
        }
    }
}
