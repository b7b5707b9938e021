package weltera

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.consts.SurveyStrings
import app.res2.ResIdsSecond
import com.selbero.azimov.R

/**
 * What the web surveys screen shows around its lists: the tab of each group (the attendee's own
 * surveys and, when on, a speaker's), each group's empty state, the prompt (a load failed or no
 * network: its button retries) and the fallback (nobody signed in: its button logs in). The texts
 * are the surveys feature's (SEMANTICS_surveys_*, else its strings).
 */
open class WelteRaResources(private val context: Context) {

    private val strings = SurveyStrings(context)

    private fun image(): Drawable? = ContextCompat.getDrawable(context, ResIdsSecond.listPlaceholder)

    /** The proxy's web surveys are the attendee's own: none is a speaker's. */
    open fun speakerSurveysEnabled(): Boolean = false

    open fun pendingCategory(): String = strings.detailsSectionTitle
    open fun pendingEmptyImage(): Drawable? = image()
    open fun pendingEmptyTitle(): String? = strings.emptyTitle
    open fun pendingEmptySubtitle(): String? = strings.emptySubtitle

    open fun speakerCategory(): String = context.getString(R.string.surveys_speaker_category)
    open fun speakerEmptyImage(): Drawable? = image()
    open fun speakerEmptyTitle(): String? = strings.emptyTitle
    open fun speakerEmptySubtitle(): String? = strings.emptySubtitle

    open fun promptImage(): Drawable? = image()
    open fun promptTitle(): String? = strings.errorTitle
    open fun promptSubtitle(): String? = strings.errorSubtitle
    /** The prompt's button. */
    open fun promptCategory(): String = context.getString(R.string.surveys_retry)

    open fun fallbackImage(): Drawable? = image()
    open fun fallbackTitle(): String? = strings.loginTitle
    open fun fallbackSubtitle(): String? = strings.loginSubtitle
    /** The fallback's button. */
    open fun fallbackCategory(): String = strings.loginCallToAction
}
