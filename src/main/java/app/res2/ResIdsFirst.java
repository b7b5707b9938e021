/*
 * Defines int constants and no behaviour. First come letter-named fields holding literal numbers:
 * a base and a 0 variant for each upper-case letter, and base, 0 and 1 variants for lower-case
 * letters. Then come fields that copy ids out of the imported R class's colour table. Every field
 * is static and final, so the class keeps no mutable state and needs no call order. The only
 * run-time step is class loading on first use, when the R-based fields take their values.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Declared final, so it cannot be extended. Code reads its fields through the class name, as in
 * ResIdsFirst.resIdUpperA.
 */
public final class ResIdsFirst {

  /**
   * Each upper-case letter has a base field and a field with suffix 0, and within each pair the
   * base is the smaller, as 2131099871 against 2131100168 here. These literals are compile-time
   * constants, so javac copies their values into every class that reads them. After editing one,
   * recompile all readers, or they keep the old number.
   */
  public static final int resIdUpperA = 2131099871;
  public static final int resIdUpperA0 = 2131100168;

  /**
   * Base fields rise strictly from A to Z, ending at 2131099995 for Z. The 0 fields rise strictly
   * too, from 2131100168 at A to 2131100314 at Z, so none of the upper-case values repeats.
   */
  public static final int resIdUpperB = 2131099872;
  public static final int resIdUpperB0 = 2131100169;

  public static final int resIdUpperC = 2131099875;
  public static final int resIdUpperC0 = 2131100170;

  public static final int resIdUpperD = 2131099876;
  public static final int resIdUpperD0 = 2131100175;

  public static final int resIdUpperE = 2131099877;
  public static final int resIdUpperE0 = 2131100177;

  public static final int resIdUpperF = 2131099891;
  public static final int resIdUpperF0 = 2131100178;

  public static final int resIdUpperG = 2131099895;
  public static final int resIdUpperG0 = 2131100179;

  public static final int resIdUpperH = 2131099906;
  public static final int resIdUpperH0 = 2131100201;

  public static final int resIdUpperI = 2131099911;
  public static final int resIdUpperI0 = 2131100202;

  public static final int resIdUpperJ = 2131099946;
  public static final int resIdUpperJ0 = 2131100203;

  public static final int resIdUpperK = 2131099958;
  public static final int resIdUpperK0 = 2131100210;

  public static final int resIdUpperL = 2131099960;
  public static final int resIdUpperL0 = 2131100211;

  public static final int resIdUpperM = 2131099964;
  public static final int resIdUpperM0 = 2131100215;

  public static final int resIdUpperN = 2131099965;
  public static final int resIdUpperN0 = 2131100216;

  public static final int resIdUpperO = 2131099966;
  public static final int resIdUpperO0 = 2131100218;

  public static final int resIdUpperP = 2131099967;
  public static final int resIdUpperP0 = 2131100226;

  public static final int resIdUpperQ = 2131099971;
  public static final int resIdUpperQ0 = 2131100227;

  public static final int resIdUpperR = 2131099972;
  public static final int resIdUpperR0 = 2131100228;

  public static final int resIdUpperS = 2131099977;
  public static final int resIdUpperS0 = 2131100229;

  public static final int resIdUpperT = 2131099979;
  public static final int resIdUpperT0 = 2131100280;

  public static final int resIdUpperU = 2131099980;
  public static final int resIdUpperU0 = 2131100281;

  public static final int resIdUpperV = 2131099981;
  public static final int resIdUpperV0 = 2131100282;

  public static final int resIdUpperW = 2131099982;
  public static final int resIdUpperW0 = 2131100293;

  public static final int resIdUpperX = 2131099983;
  public static final int resIdUpperX0 = 2131100296;

  public static final int resIdUpperY = 2131099993;
  public static final int resIdUpperY0 = 2131100298;

  public static final int resIdUpperZ = 2131099995;
  public static final int resIdUpperZ0 = 2131100314;

  /**
   * Lower-case letters A through T get three fields (base, 0 and 1), while U through Z stop at 0,
   * so a name such as resIdLowerU1 does not compile. Base values run from 2131099675 here to
   * 2131099870 at Z, one below resIdUpperA, so the lower base band sits directly under the upper
   * base band.
   */
  public static final int resIdLowerA = 2131099675;
  /**
   * The 0 fields run from 2131099999 here to 2131100167 at Z. That is again one below resIdUpperA0
   * = 2131100168, so the lower 0 and upper 0 bands also touch without overlapping.
   */
  public static final int resIdLowerA0 = 2131099999;
  /**
   * The 1 fields climb from 2131100325 here to 2131100407 at T and lie above every other literal
   * in the class. In rising order the five bands are therefore lower base, upper base, lower 0,
   * upper 0 and lower 1, and no two bands overlap.
   */
  public static final int resIdLowerA1 = 2131100325;

  public static final int resIdLowerB = 2131099678;
  public static final int resIdLowerB0 = 2131100000;
  public static final int resIdLowerB1 = 2131100345;

  public static final int resIdLowerC = 2131099685;
  public static final int resIdLowerC0 = 2131100005;
  public static final int resIdLowerC1 = 2131100347;

  public static final int resIdLowerD = 2131099686;
  public static final int resIdLowerD0 = 2131100023;
  public static final int resIdLowerD1 = 2131100348;

  public static final int resIdLowerE = 2131099687;
  public static final int resIdLowerE0 = 2131100028;
  public static final int resIdLowerE1 = 2131100349;

  public static final int resIdLowerF = 2131099688;
  public static final int resIdLowerF0 = 2131100029;
  public static final int resIdLowerF1 = 2131100350;

  public static final int resIdLowerG = 2131099704;
  public static final int resIdLowerG0 = 2131100030;
  public static final int resIdLowerG1 = 2131100351;

  public static final int resIdLowerH = 2131099712;
  public static final int resIdLowerH0 = 2131100031;
  public static final int resIdLowerH1 = 2131100352;

  public static final int resIdLowerI = 2131099714;
  public static final int resIdLowerI0 = 2131100032;
  public static final int resIdLowerI1 = 2131100356;

  public static final int resIdLowerJ = 2131099719;
  public static final int resIdLowerJ0 = 2131100033;
  public static final int resIdLowerJ1 = 2131100357;

  public static final int resIdLowerK = 2131099720;
  public static final int resIdLowerK0 = 2131100034;
  public static final int resIdLowerK1 = 2131100358;

  public static final int resIdLowerL = 2131099721;
  public static final int resIdLowerL0 = 2131100035;
  public static final int resIdLowerL1 = 2131100384;

  public static final int resIdLowerM = 2131099732;
  public static final int resIdLowerM0 = 2131100079;
  public static final int resIdLowerM1 = 2131100385;

  public static final int resIdLowerN = 2131099733;
  public static final int resIdLowerN0 = 2131100081;
  public static final int resIdLowerN1 = 2131100386;

  public static final int resIdLowerO = 2131099752;
  public static final int resIdLowerO0 = 2131100100;
  public static final int resIdLowerO1 = 2131100387;

  public static final int resIdLowerP = 2131099774;
  public static final int resIdLowerP0 = 2131100101;
  public static final int resIdLowerP1 = 2131100388;

  public static final int resIdLowerQ = 2131099812;
  public static final int resIdLowerQ0 = 2131100104;
  public static final int resIdLowerQ1 = 2131100393;

  public static final int resIdLowerR = 2131099813;
  public static final int resIdLowerR0 = 2131100105;
  public static final int resIdLowerR1 = 2131100394;

  public static final int resIdLowerS = 2131099819;
  public static final int resIdLowerS0 = 2131100106;
  public static final int resIdLowerS1 = 2131100406;

  /**
   * T is the last letter with a 1 field, and its 2131100407 is the largest literal in the class.
   */
  public static final int resIdLowerT = 2131099863;
  public static final int resIdLowerT0 = 2131100107;
  public static final int resIdLowerT1 = 2131100407;

  /**
   * From U to Z each letter has only a base and a 0 field. A 1 field added for these letters would
   * need a value above 2131100407 to keep the lower 1 band rising by letter.
   */
  public static final int resIdLowerU = 2131099864;
  public static final int resIdLowerU0 = 2131100108;

  public static final int resIdLowerV = 2131099866;
  public static final int resIdLowerV0 = 2131100109;

  public static final int resIdLowerW = 2131099867;
  public static final int resIdLowerW0 = 2131100110;

  public static final int resIdLowerX = 2131099868;
  public static final int resIdLowerX0 = 2131100111;

  public static final int resIdLowerY = 2131099869;
  public static final int resIdLowerY0 = 2131100112;

  public static final int resIdLowerZ = 2131099870;
  /**
   * resIdLowerZ0 closes the literal part. The fields below get their values from R.color when the
   * class loads, instead of from numbers written here.
   */
  public static final int resIdLowerZ0 = 2131100167;

  // by the names the code gives them: each field hands on R's id
  public static final int accent_color = R.color.accent_color;
  /**
   * Field names mix camelCase and snake_case and do not always spell the R name the same way:
   * actionBarColor reads R.color.action_bar_color. Look a field up by its own name, not by the
   * resource's.
   */
  public static final int actionBarColor = R.color.action_bar_color;
  public static final int attachButtonColor = R.color.attach_button_color;
  public static final int attachButtonRippleColor = R.color.attach_button_ripple_color;
  public static final int bannerBackground = R.color.banner_background;
  public static final int bottom_bar_background = R.color.bottom_bar_background;
  public static final int bottom_bar_divider = R.color.bottom_bar_divider;
  public static final int buttonTextColor = R.color.button_text_color;
  public static final int composeDefaultColor = R.color.compose_default_color;
  public static final int countTextColor = R.color.count_text_color;
  public static final int defaultColor = R.color.default_color;
  public static final int defaultSeparatorColor = R.color.default_separator_color;
  public static final int descriptionText = R.color.description_text;
  /**
   * descriptionText and description_text_color read two different entries, description_text and
   * description_text_color. Despite the similar names they are not interchangeable.
   */
  public static final int description_text_color = R.color.description_text_color;
  public static final int detailsHeaderBackground = R.color.details_header_background;
  public static final int detailsHeaderColor = R.color.details_header_color;
  public static final int detailsTitleColor = R.color.details_title_color;
  public static final int detailsToolbarBackground = R.color.details_toolbar_background;
  /**
   * details_header_background and detailsHeaderBackground both read
   * R.color.details_header_background, so they always hold the same id, and any change to that
   * resource reaches both.
   */
  public static final int details_header_background = R.color.details_header_background;
  public static final int details_header_text_color = R.color.details_header_text_color;
  public static final int divider = R.color.divider;
  /**
   * divider and dividerColor likewise read separate entries, divider and divider_color, so
   * switching a caller from one to the other changes the colour it gets.
   */
  public static final int dividerColor = R.color.divider_color;
  public static final int edit_button_background = R.color.edit_button_background;
  public static final int edit_button_text_color = R.color.edit_button_text_color;
  public static final int edit_text_color = R.color.edit_text_color;
  public static final int expandableTextBackground = R.color.expandable_text_background;
  public static final int fab_background = R.color.fab_background;
  public static final int fab_ripple = R.color.fab_ripple;
  public static final int fastScroll = R.color.fast_scroll;
  public static final int game_stats_avatar_border = R.color.game_stats_avatar_border;
  public static final int game_stats_background = R.color.game_stats_background;
  public static final int game_stats_text = R.color.game_stats_text;
  public static final int hashtagColor = R.color.hashtag_color;
  public static final int headerColor = R.color.header_color;
  public static final int headerTextColor = R.color.header_text_color;
  public static final int highlightColor = R.color.highlight_color;
  public static final int highlightedRowBackground = R.color.highlighted_row_background;
  public static final int iconTint = R.color.icon_tint;
  public static final int interstitialSkipBackground = R.color.interstitial_skip_background;
  public static final int interstitialSkipTextColor = R.color.interstitial_skip_text_color;
  public static final int intro_background = R.color.intro_background;
  public static final int itemText = R.color.item_text;
  public static final int largeRowBackground = R.color.large_row_background;
  public static final int like_text_color = R.color.like_text_color;
  public static final int mapButtonTextColor = R.color.map_button_text_color;
  public static final int mapHeaderColor = R.color.map_header_color;
  public static final int menuDivider = R.color.menu_divider;
  public static final int menuHeaderTextColor = R.color.menu_header_text_color;
  public static final int menuIconTint = R.color.menu_icon_tint;
  public static final int menuItemText = R.color.menu_item_text;
  public static final int menuTextColor = R.color.menu_text_color;
  public static final int pastEventColor = R.color.past_event_color;
  public static final int pinnedMenuBackground = R.color.pinned_menu_background;
  public static final int pollOptionText = R.color.poll_option_text;
  public static final int primaryTextColor = R.color.primary_text_color;
  /**
   * ResIdsSecond has a field with this same name that reads R.drawable.row_background, a drawable
   * rather than a colour. Qualify it with the class name: with both statically imported, a bare
   * rowBackground is ambiguous and will not compile.
   */
  public static final int rowBackground = R.color.row_background;
  public static final int secondaryTextColor = R.color.secondary_text_color;
  public static final int subtitleColor = R.color.subtitle_color;
  public static final int subtitleSelectedColor = R.color.subtitle_selected_color;
  public static final int text_color = R.color.text_color;
  public static final int theme_color = R.color.theme_color;
  public static final int tileTitleColor = R.color.tile_title_color;
  public static final int titleColor = R.color.title_color;
  public static final int titleSelectedColor = R.color.title_selected_color;
  public static final int titleValueText = R.color.title_value_text;
  /**
   * tool_bar_color and toolbarColor, and tool_bar_text_color and toolbarTextColor, read four
   * distinct R.color entries (tool_bar_* against toolbar_*). Pick by the exact resource wanted
   * rather than by how the field name reads.
   */
  public static final int tool_bar_color = R.color.tool_bar_color;
  public static final int tool_bar_text_color = R.color.tool_bar_text_color;
  public static final int toolbarColor = R.color.toolbar_color;
  public static final int toolbarTextColor = R.color.toolbar_text_color;
}
