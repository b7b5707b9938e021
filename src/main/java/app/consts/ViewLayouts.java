package app.consts;

import com.selbero.azimov.R;

/**
 * Layouts of the app, by the names the code gives them: each field hands on R's id.
 */
public final class ViewLayouts {
    public static final int BUTTON = R.layout.button;
    public static final int MULTI_SELECT = R.layout.multi_select;
    public static final int SINGLE_SELECT = R.layout.single_select;
    public static final int SLIDER = R.layout.slider;
    public static final int TEXT_QUESTION = R.layout.text_question;
    public static final int TITLE = R.layout.title;
    public static final int TRUE_FALSE = R.layout.true_false;
}
