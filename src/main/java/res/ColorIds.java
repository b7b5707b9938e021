/*
 * Holds colour resource ids as static constants for code that refers to them through this class
 * instead of through R.
 */
package res;

import com.selbero.azimov.R;

/**
 * Colours by the names the code gives them: each field hands on R's id.
 */
public final class ColorIds {
    public static final int leaderboardFirstBackground = R.color.leaderboard_first_background;
    public static final int leaderboardSecondBackground = R.color.leaderboard_second_background;
    public static final int leaderboardThirdBackground = R.color.leaderboard_third_background;
    public static final int leaderboardSelfBackground = R.color.leaderboard_self_background;
    public static final int leaderboardSelfText = R.color.leaderboard_self_text;
    public static final int leaderboardText = R.color.leaderboard_text;
    public static final int tab_text_color = R.color.tab_text_color;

    /**
     * The constructor is private and nothing here calls it, so the class is only a holder of
     * constants.
     */
    private ColorIds() {
    }
}
