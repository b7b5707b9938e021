/*
 * Contract for tracking screen views with a caller-supplied anonymize function.
 */
package app.analytics2

interface ScreenViewTracker {
    fun <T : ScreenView> trackView(screenView: T, anonymize: (T) -> T)
}
