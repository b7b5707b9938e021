/*
 * Defines int constants only. Letter-named fields hold literal numbers in the same base, 0 and 1
 * layout as ResIdsFirst, then a second block copies ids from the imported R class's drawable
 * table. Every literal here is larger than every literal in ResIdsFirst, so the literal fields of
 * the two classes never share a number. All fields are static and final, so the class keeps no
 * mutable state. Its only run-time step is class loading, when the R-based fields are read.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * The letter fields use exactly the names found in ResIdsFirst, so a bare name such as resIdUpperA
 * gives a different value depending on the class it is read through: 2131230978 here, 2131099871
 * there.
 */
public final class ResIdsSecond {

  /**
   * Upper-case base fields rise strictly from 2131230978 here to 2131231060 at Z, and each 0 field
   * is larger than its base. As compile-time constants they are copied into readers, so changing
   * one means recompiling every class that uses it.
   */
  public static final int resIdUpperA = 2131230978;
  /**
   * Upper 0 fields rise from 2131231159 here to 2131231350 at Z. That leaves 2131231351 and
   * 2131231352 unused before resIdLowerA1 = 2131231353.
   */
  public static final int resIdUpperA0 = 2131231159;

  public static final int resIdUpperB = 2131230980;
  public static final int resIdUpperB0 = 2131231169;

  public static final int resIdUpperC = 2131230981;
  public static final int resIdUpperC0 = 2131231171;

  public static final int resIdUpperD = 2131230982;
  public static final int resIdUpperD0 = 2131231172;

  public static final int resIdUpperE = 2131230983;
  public static final int resIdUpperE0 = 2131231175;

  public static final int resIdUpperF = 2131230984;
  public static final int resIdUpperF0 = 2131231179;

  public static final int resIdUpperG = 2131230994;
  public static final int resIdUpperG0 = 2131231199;

  public static final int resIdUpperH = 2131231000;
  public static final int resIdUpperH0 = 2131231200;

  public static final int resIdUpperI = 2131231009;
  public static final int resIdUpperI0 = 2131231203;

  public static final int resIdUpperJ = 2131231011;
  public static final int resIdUpperJ0 = 2131231206;

  public static final int resIdUpperK = 2131231012;
  public static final int resIdUpperK0 = 2131231210;

  public static final int resIdUpperL = 2131231019;
  public static final int resIdUpperL0 = 2131231223;

  public static final int resIdUpperM = 2131231020;
  public static final int resIdUpperM0 = 2131231224;

  public static final int resIdUpperN = 2131231029;
  public static final int resIdUpperN0 = 2131231225;

  public static final int resIdUpperO = 2131231031;
  public static final int resIdUpperO0 = 2131231240;

  public static final int resIdUpperP = 2131231032;
  public static final int resIdUpperP0 = 2131231266;

  public static final int resIdUpperQ = 2131231035;
  public static final int resIdUpperQ0 = 2131231323;

  public static final int resIdUpperR = 2131231037;
  public static final int resIdUpperR0 = 2131231332;

  public static final int resIdUpperS = 2131231038;
  public static final int resIdUpperS0 = 2131231339;

  public static final int resIdUpperT = 2131231041;
  public static final int resIdUpperT0 = 2131231341;

  public static final int resIdUpperU = 2131231043;
  public static final int resIdUpperU0 = 2131231342;

  public static final int resIdUpperV = 2131231050;
  public static final int resIdUpperV0 = 2131231343;

  public static final int resIdUpperW = 2131231051;
  public static final int resIdUpperW0 = 2131231344;

  public static final int resIdUpperX = 2131231052;
  public static final int resIdUpperX0 = 2131231346;

  public static final int resIdUpperY = 2131231058;
  public static final int resIdUpperY0 = 2131231348;

  public static final int resIdUpperZ = 2131231060;
  public static final int resIdUpperZ0 = 2131231350;

  /**
   * The lower base band runs from 2131230806 here to 2131230974 at Z. It ends four below
   * resIdUpperA, so unlike ResIdsFirst, where the two base bands touch, the values 2131230975 to
   * 2131230977 appear in no field.
   */
  public static final int resIdLowerA = 2131230806;
  /**
   * Lower 0 fields run from 2131231065 to 2131231155, above the upper base band and below the
   * upper 0 band, so the bands rise in the same order as in ResIdsFirst.
   */
  public static final int resIdLowerA0 = 2131231065;
  /**
   * Only letters A to T carry a 1 field. These climb from 2131231353 here to 2131231482 at T, the
   * largest literal in the class.
   */
  public static final int resIdLowerA1 = 2131231353;

  public static final int resIdLowerB = 2131230807;
  public static final int resIdLowerB0 = 2131231066;
  public static final int resIdLowerB1 = 2131231354;

  public static final int resIdLowerC = 2131230809;
  public static final int resIdLowerC0 = 2131231067;
  public static final int resIdLowerC1 = 2131231373;

  public static final int resIdLowerD = 2131230813;
  public static final int resIdLowerD0 = 2131231068;
  public static final int resIdLowerD1 = 2131231381;

  public static final int resIdLowerE = 2131230815;
  public static final int resIdLowerE0 = 2131231069;
  public static final int resIdLowerE1 = 2131231395;

  public static final int resIdLowerF = 2131230825;
  public static final int resIdLowerF0 = 2131231070;
  public static final int resIdLowerF1 = 2131231397;

  public static final int resIdLowerG = 2131230833;
  public static final int resIdLowerG0 = 2131231072;
  public static final int resIdLowerG1 = 2131231412;

  public static final int resIdLowerH = 2131230836;
  public static final int resIdLowerH0 = 2131231073;
  public static final int resIdLowerH1 = 2131231413;

  public static final int resIdLowerI = 2131230841;
  public static final int resIdLowerI0 = 2131231085;
  public static final int resIdLowerI1 = 2131231414;

  public static final int resIdLowerJ = 2131230846;
  public static final int resIdLowerJ0 = 2131231095;
  public static final int resIdLowerJ1 = 2131231415;

  public static final int resIdLowerK = 2131230847;
  public static final int resIdLowerK0 = 2131231106;
  public static final int resIdLowerK1 = 2131231416;

  public static final int resIdLowerL = 2131230848;
  public static final int resIdLowerL0 = 2131231110;
  public static final int resIdLowerL1 = 2131231425;

  public static final int resIdLowerM = 2131230849;
  public static final int resIdLowerM0 = 2131231111;
  public static final int resIdLowerM1 = 2131231426;

  public static final int resIdLowerN = 2131230850;
  public static final int resIdLowerN0 = 2131231124;
  public static final int resIdLowerN1 = 2131231427;

  public static final int resIdLowerO = 2131230855;
  public static final int resIdLowerO0 = 2131231125;
  public static final int resIdLowerO1 = 2131231436;

  public static final int resIdLowerP = 2131230870;
  public static final int resIdLowerP0 = 2131231127;
  public static final int resIdLowerP1 = 2131231470;

  public static final int resIdLowerQ = 2131230875;
  public static final int resIdLowerQ0 = 2131231131;
  public static final int resIdLowerQ1 = 2131231471;

  public static final int resIdLowerR = 2131230876;
  public static final int resIdLowerR0 = 2131231132;
  public static final int resIdLowerR1 = 2131231472;

  public static final int resIdLowerS = 2131230934;
  public static final int resIdLowerS0 = 2131231136;
  public static final int resIdLowerS1 = 2131231473;

  public static final int resIdLowerT = 2131230951;
  public static final int resIdLowerT0 = 2131231137;
  public static final int resIdLowerT1 = 2131231482;

  /**
   * From U to Z the lower-case letters have only base and 0 fields, so a 1 variant for them is not
   * defined here either.
   */
  public static final int resIdLowerU = 2131230956;
  public static final int resIdLowerU0 = 2131231140;

  public static final int resIdLowerV = 2131230957;
  public static final int resIdLowerV0 = 2131231147;

  public static final int resIdLowerW = 2131230958;
  public static final int resIdLowerW0 = 2131231151;

  public static final int resIdLowerX = 2131230960;
  public static final int resIdLowerX0 = 2131231152;

  public static final int resIdLowerY = 2131230965;
  public static final int resIdLowerY0 = 2131231154;

  public static final int resIdLowerZ = 2131230974;
  /**
   * resIdLowerZ0 closes the literal block. The fields below take their values from R.drawable
   * instead of from written numbers.
   */
  public static final int resIdLowerZ0 = 2131231155;

  // by the names the code gives them: each field hands on R's id
  public static final int EMPTY_LIST_ICON = R.drawable.empty_list_icon;
  /**
   * Names in this block mix upper-case, camelCase and snake_case and may differ from the resource
   * name. For example, iconTellAFriend reads R.drawable.icon_tell_afriend.
   */
  public static final int EMPTY_POLLS_ICON = R.drawable.empty_polls_icon;
  public static final int NO_ACCESS_PICTURE = R.drawable.no_access_picture;
  public static final int about_header = R.drawable.about_header;
  public static final int avatar_placeholder = R.drawable.avatar_placeholder;
  public static final int bannerImage = R.drawable.banner_image;
  public static final int buttonBackground = R.drawable.button_background;
  public static final int checkmark = R.drawable.checkmark;
  public static final int composeIcon = R.drawable.compose_icon;
  public static final int countBackground = R.drawable.count_background;
  public static final int default_marker = R.drawable.default_marker;
  public static final int descriptionBackground = R.drawable.description_background;
  public static final int detailsRowBackground = R.drawable.details_row_background;
  public static final int documentDownloaded = R.drawable.document_downloaded;
  public static final int documentNotDownloaded = R.drawable.document_not_downloaded;
  public static final int emptyCategoryIcon = R.drawable.empty_category_icon;
  public static final int emptyStateIcon = R.drawable.empty_state_icon;
  /**
   * This field and EMPTY_LIST_ICON both read R.drawable.empty_list_icon, so they always hold the
   * same id and a change to that drawable reaches both.
   */
  public static final int empty_list_icon = R.drawable.empty_list_icon;
  public static final int favoriteIconStyle = R.drawable.favorite_icon_style;
  public static final int favoriteListIcon = R.drawable.favorite_list_icon;
  public static final int favorited = R.drawable.favorited;
  public static final int icDelete = R.drawable.ic_delete;
  public static final int icEmptyState = R.drawable.ic_empty_state;
  public static final int ic_add = R.drawable.ic_add;
  public static final int ic_clear = R.drawable.ic_clear;
  public static final int ic_link = R.drawable.ic_link;
  public static final int ic_location = R.drawable.ic_location;
  public static final int ic_search = R.drawable.ic_search;
  public static final int ic_settings = R.drawable.ic_settings;
  public static final int ic_share_overflow = R.drawable.ic_share_overflow;
  public static final int ic_vote = R.drawable.ic_vote;
  public static final int ic_voted = R.drawable.ic_voted;
  public static final int iconAbout = R.drawable.icon_about;
  public static final int iconAurasma = R.drawable.icon_aurasma;
  public static final int iconDefault = R.drawable.icon_default;
  public static final int iconEmail = R.drawable.icon_email;
  public static final int iconFacebook = R.drawable.icon_facebook;
  public static final int iconFeedback = R.drawable.icon_feedback;
  public static final int iconGooglePlay = R.drawable.icon_google_play;
  public static final int iconInstagram = R.drawable.icon_instagram;
  /**
   * This field and the next differ only in the case of one letter, yet they read two separate
   * drawables, so replacing one with the other changes the image shown.
   */
  public static final int iconLinkedIn = R.drawable.icon_linked_in;
  public static final int iconLinkedin = R.drawable.icon_linkedin;
  public static final int iconPhone = R.drawable.icon_phone;
  public static final int iconRate = R.drawable.icon_rate;
  public static final int iconRss = R.drawable.icon_rss;
  public static final int iconSettings = R.drawable.icon_settings;
  public static final int iconTellAFriend = R.drawable.icon_tell_afriend;
  public static final int iconTwitter = R.drawable.icon_twitter;
  public static final int iconVideo = R.drawable.icon_video;
  public static final int iconWeb = R.drawable.icon_web;
  public static final int iconYoutube = R.drawable.icon_youtube;
  /**
   * Two-state images, such as liked and unliked, favorited and notFavorited, or toggleCollapse and
   * toggleExpand, are separate fields with nothing here tying them together. A caller must pick
   * the field for each state itself.
   */
  public static final int likeSelected = R.drawable.like_selected;
  public static final int likeUnselected = R.drawable.like_unselected;
  public static final int listPlaceholder = R.drawable.list_placeholder;
  public static final int mapHeaderIcon = R.drawable.map_header_icon;
  public static final int messagesPlaceholder = R.drawable.messages_placeholder;
  public static final int moreIconCollapsed = R.drawable.more_icon_collapsed;
  public static final int moreIconExpanded = R.drawable.more_icon_expanded;
  public static final int notFavorited = R.drawable.not_favorited;
  public static final int notificationIcon = R.drawable.notification_icon;
  public static final int placeholderAttendee = R.drawable.placeholder_attendee;
  public static final int placeholderDefault = R.drawable.placeholder_default;
  public static final int placeholderEvent = R.drawable.placeholder_event;
  public static final int placeholderIndex = R.drawable.placeholder_index;
  public static final int placeholderVenue = R.drawable.placeholder_venue;
  public static final int pollAnswered = R.drawable.poll_answered;
  public static final int pollOpen = R.drawable.poll_open;
  public static final int pollsPlaceholder = R.drawable.polls_placeholder;
  public static final int radioButton = R.drawable.radio_button;
  /**
   * The four rank images are separate fields rather than an array. Code choosing one by position
   * has to map the position to a field on its own.
   */
  public static final int rank_first = R.drawable.rank_first;
  public static final int rank_second = R.drawable.rank_second;
  public static final int rank_third = R.drawable.rank_third;
  public static final int rank_top_ten = R.drawable.rank_top_ten;
  public static final int refreshIcon = R.drawable.refresh_icon;
  /**
   * ResIdsFirst has a field with this same name that reads R.color.row_background, a colour rather
   * than a drawable. Read it through the class name so the two cannot be confused.
   */
  public static final int rowBackground = R.drawable.row_background;
  public static final int shareIcon = R.drawable.share_icon;
  public static final int tabBackground = R.drawable.tab_background;
  public static final int tilePlaceholder = R.drawable.tile_placeholder;
  public static final int toggleCollapse = R.drawable.toggle_collapse;
  public static final int toggleExpand = R.drawable.toggle_expand;
  public static final int venue_marker = R.drawable.venue_marker;
  /**
   * This field comes after venue_marker although its name would sort earlier. Search the whole
   * block by name rather than relying on position.
   */
  public static final int notificationLargeIcon = R.drawable.notification_large_icon;
}
