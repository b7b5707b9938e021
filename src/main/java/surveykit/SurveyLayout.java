package surveykit;

import com.selbero.azimov.R;

/**
 * The surveys' layouts by the names the code gives them: each field hands on R's id.
 */
public final class SurveyLayout {
    public static final int CARD = R.layout.survey_card;

    private SurveyLayout() {
    }
}
