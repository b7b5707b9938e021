/*
 * Tracks sponsorship impressions in the schedule list. Each call to onVisiblePositions brings the
 * fully visible positions after a scroll stops; the tracker keeps the current and previous
 * snapshots and sends an AdBannerImpressionEvent for each SponsorshipViewModel at a position that
 * was not in the previous snapshot.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import app.extensions.getAppComponent2
import com.pritelor.core.model.CoreModel

import analytics.ads.AdBannerImpressionEvent

import app.analytics.AnalyticsComponent

import schedule.ScheduleItem
import schedule.session.list.ScheduleAdapter

import sponsorship.SponsorshipViewModel

class ScheduleVisibilityTracker(
    private val analyticsComponent: AnalyticsComponent =
        CoreModel.getInstance().getAppComponent2(AnalyticsComponent::class)
) {
    /**
     * Snapshot from the latest call; previousPositions holds the one before it.
     */
    private val currentPositions: ArrayList<Int> = ArrayList()
    private val previousPositions: ArrayList<Int> = ArrayList()

    private fun sendTrackingEvent(sponsorship: SponsorshipViewModel) {
            val analyticsUseCase = analyticsComponent.analyticsTrackUseCase
            // A null link is sent as an empty string, with the fixed source "schedule".
            analyticsUseCase.trackEvent(
                    AdBannerImpressionEvent(
                            "schedule",
                            sponsorship.link ?: "",
                            sponsorship.altText
                    )
            )
    }

    fun onVisiblePositions(
            visiblePositions: ArrayList<Int>,
            scheduleListAdapter: ScheduleAdapter
    ) {
        // When current is empty, previous is not shifted: with [1, 2], then [], then [1, 2], the
        // third call still compares against [1, 2] and sends nothing.
        if (currentPositions.isEmpty()) {
            currentPositions.addAll(visiblePositions)
        } else {
            if (!previousPositions.isEmpty()) previousPositions.clear()
            previousPositions.addAll(currentPositions)
            currentPositions.clear()
            currentPositions.addAll(visiblePositions)
        }
        trackNewlyVisible(scheduleListAdapter, currentPositions, previousPositions)
    }

    fun trackNewlyVisible(
            scheduleListAdapter: ScheduleAdapter,
            currentViewedPositions: ArrayList<Int>,
            previouslyViewedPositions: ArrayList<Int>
    ) {
        // Positions are compared, not items: previous [3, 4, 5] and current [4, 5, 6] check only
        // 6, and an empty previous snapshot makes every current sponsorship count.
        currentViewedPositions.forEach { position ->
            if (previouslyViewedPositions.isEmpty()) {
                val model: ScheduleItem? = scheduleListAdapter.getItem(position)
                if (model is SponsorshipViewModel) {
                    sendTrackingEvent(model)
                }
                return@forEach
            }
            if (!previouslyViewedPositions.contains(position)) {
                val model: ScheduleItem? = scheduleListAdapter.getItem(position)
                if (model !is SponsorshipViewModel) {
                    return@forEach
                }
                sendTrackingEvent(model)
            }
        }
    }
}
