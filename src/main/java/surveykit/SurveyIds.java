package surveykit;

import com.selbero.azimov.R;

/**
 * The surveys' view ids by the names the code gives them: each field hands on R's id.
 */
public final class SurveyIds {
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;

    private SurveyIds() {
    }
}
