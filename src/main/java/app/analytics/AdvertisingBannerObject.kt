package app.analytics

/**
 * The Segment configuration that AnalyticsTracker starts with: the event's Segment write key (none
 * means nothing goes to Segment).
 */
class AdvertisingBannerObject(val writeKey: String?)
