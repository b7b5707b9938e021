/*
 * Builds a details card that opens the surveys screen for the shown object and shows or hides
 * itself depending on whether surveys exist for it. createContentView inflates the card, builds
 * the navigation link and starts a background lookup. The first non-empty successful result flips
 * the loading flag, which getStatus reads, and asks listeners to re-evaluate visibility. release
 * clears the subscription.
 */
package surveys.ui

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.consts.SurveyComponent
import app.consts.SurveyFeature
import surveykit.SurveyIds
import surveykit.SurveyLayout
import app.events.Nav
import app.sections.DetailsSection
import app.survey4.LinkedObjectDTO
import app.survey4.SurveyResultDTO
import app.sync.AttendeeApi
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.model.typeName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Details section showing a card that opens the surveys linked to the shown data object.
 */
class SurveyCardSection(sectionInfo: Cursor, view: ScreenHost, dataObject: DataObject) : DetailsSection(sectionInfo, view, dataObject) {
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Despite its name, true means surveys were found; while a sync token exists, getStatus shows
     * the card only when this is true.
     */
    private var loading = AtomicBoolean(false)

    override fun createContentView(parent: ViewGroup): View {
        val context = LayoutInflater.from(parent.context)
        val rootView = context.inflate(SurveyLayout.CARD, parent, false)

        val iconView = rootView.findViewById<ImageView>(SurveyIds.icon)
        val titleView = rootView.findViewById<TextView>(SurveyIds.title)
        val subtitleView = rootView.findViewById<TextView>(SurveyIds.subtitle)

        val surveysFeature = ProductCore.getInstance().getFeature(SurveyFeature::class.java)
        val component = ProductCore.getInstance().getComponent(SurveyComponent::class.java)
        val type = model.typeName()
        val serialId = model.serialId.toString()
        val surveyIdentifier = LinkedObjectDTO(type, serialId)
        // For example, a type name of Session and a serial id of 42 give the surveys path with
        // ?type=Session&id=42 appended.
        val uri: Uri = Uri.Builder()
            .path(surveysFeature.path)
            .apply {
                appendQueryParameter("type", surveyIdentifier.type)
                appendQueryParameter("id", surveyIdentifier.id)
            }
            .build()
        val screenLink = Nav(uri)

        iconView.setImageDrawable(ThemeResources.getDrawable("ic_surveys_details", true))
        iconView.visibility = View.VISIBLE

        titleView.text = surveysFeature.createScreen().title
        subtitleView.text = surveysFeature.createScreen().subtitle

        rootView.setOnClickListener {
            navigateToSurvey(screenLink, it)
        }

        // Each call adds a new subscription to the same composite, and release clears all of them.
        observeSurveys(component, surveyIdentifier)
        return rootView
    }

    private fun observeSurveys(component: SurveyComponent, surveyIdentifier: LinkedObjectDTO) {
        // Only the first Success with at least one survey is delivered; if the stream ends without
        // one, neither callback runs and the flag stays false. The work runs on the io scheduler,
        // while results arrive on the main thread where views are touched.
        disposables.add(
            component.getSurveyRenderer().linkSurveys(surveyIdentifier)
            .filter(::isSurveysLoaded)
            .firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSurveysLoaded(this, it)
            }, {
                onSurveysError(this, it)
            })
        )
    }

    // Hidden while a sync token exists and no surveys have been found.
    override fun getStatus(): ContentItem.ItemState {
        return if (AttendeeApi.getInstance().hasSyncToken() && !loading.get()) {
            ContentItem.ItemState.HIDDEN
        } else {
            ContentItem.ItemState.VISIBLE
        }
    }

    private fun setLoading(loading: Boolean) {
        this.loading.set(loading)
        // The visibility update runs only when a host view is attached.
        if (view != null) {
            updateVisibility()
        }
    }

    override fun release() {
        super.release()
        // Disposing here stops the survey subscription from calling back into a released section.
        disposables.clear()
    }

    companion object {
        /**
         * An empty Success list or any other result type is skipped, so a Success with zero
         * surveys keeps the subscription waiting.
         */
        private fun isSurveysLoaded(result: SurveyResultDTO): Boolean = (result is SurveyResultDTO.Success && !result.surveys.isEmpty())

        private fun onSurveysLoaded(section: SurveyCardSection, result: SurveyResultDTO) {
            // The flag is set before notifying, so listeners that call getStatus already see
            // VISIBLE.
            section.setLoading(true)
            section.notifyStatusListener()
        }

        private fun onSurveysError(section: SurveyCardSection, throwable: Throwable) {
            section.setLoading(false)
        }

        private fun navigateToSurvey(nav: Nav, view: View) {
            ReplaceInfoUtil.post(nav)
        }
    }
}
