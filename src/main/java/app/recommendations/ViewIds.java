/*
 * Gathers the view resource IDs used by the recommendation screens as constants. Two are literal
 * numbers, and the rest are read from the generated R.id fields.
 */
package app.recommendations;

import com.selbero.azimov.R;

public final class ViewIds {
  public static final int primaryId = 2131361815;
  public static final int secondaryId = 2131361833;
  // The recommendation card (InflatedMatchTile), the selection menu's delete item and the header rows.
  public static final int card_holder = R.id.recommendation_card_holder;
  public static final int title = R.id.title;
  public static final int favorite = R.id.favorite;
  public static final int image = R.id.image;
  public static final int background = R.id.recommendation_background;
  public static final int subtitle = R.id.subtitle;
  public static final int tags = R.id.recommendation_tags;
  public static final int top_right_image = R.id.top_right_image;
  public static final int deleteItem = R.id.recommendation_delete;
  /**
   * The same resource as title, exposed under a second name.
   */
  public static final int titleView = R.id.title;
  public static final int imageView = R.id.imageView;
  public static final int textView = R.id.recommendation_hint_text;
}
