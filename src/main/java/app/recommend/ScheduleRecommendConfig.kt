package app.recommend

import recommendations.SyncDTO

/**
 * Recommendation settings read from config; suggestedSessions and extras may be null when unset.
 */
interface ScheduleRecommendConfig {
    /**
     * Whether recommendations feature is enabled or not for app
     *
     * @return value assigned to enabled in config
     */
    val isEnabled: Boolean

    /**
     * Refresh interval for the recommendations
     *
     * @return value assigned to refreshInterval in config
     */
    val refreshIntervalMillis: Long

    /**
     * Indicator to describe if the recommendations results should be cached
     *
     * @return value assigned to cached in the config
     */
    val isCached: Boolean

    /**
     * Indicator to describe if the recommendations endpoint should be called with personalisation or not
     *
     * @return value assigned to personalised in the config
     */
    val isPersonalized: Boolean

    /**
     * A set of manually [suggestedSessions][SyncDTO] to be used as Recommendations
     *
     * @return set of manually defined suggestions.
     */
    val suggestedSessions: Set<SyncDTO>?

    /**
     * Tags.
     *
     * @return tags
     */
    val tags: List<String>

    /**
     * maxResults allowed.
     *
     * @return value assigned to maxResults in config
     */
    val maxResults: Long

    /**
     * Indicator to describe if Auto Refresh is enabled for recommendations
     *
     * @return true if enabled else false
     */
    val isAutoRefresh: Boolean

    /**
     * Indicator to describe if recommendations be available to user when offline
     *
     * @return value assigned to offline in config
     */
    val isOffline: Boolean

    /**
     * A map of extra attributes to append to the filter criteria context
     *
     * @return key-value based mapping
     */
    val extras: Map<String, String>?
}
