/*
 * Shows one recommendation for the current data object as a details section with a phrase and an
 * icon. A filtered request built at construction is sent on the io scheduler, and the first result
 * fills the views on the main thread. Until then the section reports itself hidden. The loaded
 * flag drives getStatus, and each change is pushed through refreshSection so the host re-reads it.
 * Requests are cancelled when the screen pauses or stops and are sent again on restart.
 */
package app.recommendation

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.DataObject
import app.ui.details.ContentItem
import app.ui.details.LifecycleHooks
import app.ui.details.ScreenHost
import app.util.AppLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import recommendations2.RecommendationDetailsDisplay
import recommendations2.RecommendationFeatureApi
import recommendationresources.R
import recommendations.FilteredRecommendationsProvider
import recommendations.FilteredRequest
import recommendations.FilteredResponse
import recommendations.Filter
import recommendations.ObjectTypeDTO
import recommendations.RecommendationDTO
import app.sections.DetailsSection

open class RecommendedSection(sectionInfo: Cursor, view: ScreenHost, dataObject: DataObject) : DetailsSection(sectionInfo, view, dataObject), LifecycleHooks {
    /**
     * Built once from the section's style options. A blank source or sub type becomes null, and
     * the filter targets only this object's serial id.
     */
    private val request = FilteredRequest(
        styleOptions.optString("source").takeIf { it.isNotBlank() },
        listOf(
            ObjectTypeDTO(
                model.extensionTableName,
                styleOptions.optString("sub_type").takeIf { it.isNotBlank() }
            )
        ),
        Filter(
            null,
            listOf(model.serialId.toString())
        ),
        false
    )

    protected lateinit var ivIcon: ImageView
    protected lateinit var tvPhrase: TextView

    /**
     * False while a request is pending or none has succeeded; getStatus maps it to HIDDEN.
     */
    private var loaded = false

    private val recommendations: FilteredRecommendationsProvider
    private val recommendationFormatter: RecommendationDetailsDisplay
    private val disposables = CompositeDisposable()

    init {
        val feature = CoreModel.getInstance().getFeature(RecommendationFeatureApi::class.java)
        recommendations = feature.getAppComponent().createRecommendationsController()
        recommendationFormatter = feature.createDetailsDisplay()
    }

    private fun loadRecommendations() {
        // The section is hidden before fetching, so the views' previous phrase and icon are not
        // shown while the new request runs.
        loaded = false
        refreshSection()
        disposables.add(
            recommendations.getFilteredRecommendations(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecommendationsLoaded, ::onLoadError)
        )
    }

    private fun onRecommendationsLoaded(response: FilteredResponse) {
        // Only the first recommendation is used; an empty list leaves the section hidden.
        response.recommendations.firstOrNull()?.let(::showRecommendation)
    }

    private fun onLoadError(error: Throwable) {
        AppLog.debug(TAG, "loadRecommendations exception: $error")
    }

    private fun showRecommendation(rec: RecommendationDTO) {
        // Without an activity the result is dropped and loaded stays false.
        if (activityOrNull == null) return
        // A null or blank phrase from the response falls back to the formatter's default phrase
        // for that recommendation.
        val phrase = rec.recommendationPhrase.takeIf { !it.isNullOrBlank() }
            ?: recommendationFormatter.getDefaultPhrase(rec)
        tvPhrase.text = phrase

        ivIcon.setImageDrawable(recommendationFormatter.getDefaultIcon(rec))
        loaded = true
        refreshSection()
    }

    private fun refreshSection() {
        notifyStatusListener()
        refresh()
    }

    /**
     * Binds the lateinit views. This must run before showRecommendation touches them, or that
     * access throws.
     */
    override fun createContentView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)

        return inflater.inflate(R.layout.section_recommended, parent, false).apply {
            tvPhrase = findViewById(R.id.tv_phrase)
            ivIcon = findViewById(R.id.iv_icon)
        }
    }

    override fun onStop() {
        // clear cancels the pending request but, unlike dispose, keeps the container usable for
        // the next onRestart.
        disposables.clear()
    }

    /**
     * In this class this is the only call that starts loading; onStart and onCreate do nothing.
     */
    override fun onRestart() {
        loadRecommendations()
    }

    override fun getStatus(): ContentItem.ItemState =
        if (loaded) ContentItem.ItemState.VISIBLE else ContentItem.ItemState.HIDDEN

    override fun onPause() {
        disposables.clear()
    }

    override fun onBackPressed(): Boolean = false

    override fun onRestore(bundle: Bundle) {}
    override fun onStart() {}
    override fun onBack() {}
    override fun onCreate(bundle: Bundle) {}
    override fun onSave(bundle: Bundle) {}

    companion object {
        private const val TAG = "RecommendedSection"
    }
}
