package recommendations;

import com.selbero.azimov.R;

/**
 * The colours and background of a match tile's picture placeholder and phrase.
 */
public final class RecommendationResources {
    public static final int placeholderColor = R.color.match_placeholder;
    public static final int phraseBackground = R.drawable.match_phrase_background;
    public static final int phraseTextColor = R.color.match_phrase_text;
}
