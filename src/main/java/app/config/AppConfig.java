package app.config;

import android.text.TextUtils;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res2.BoolResIds;
import app.res2.ClassNameHelper;
import app.res2.IntResIds;
import app.res2.StringRes;

import app.util.AppUtil;
import app.util.ValueUtil;

/**
 * Provider of configs for the app
 *
 */
public class AppConfig {

    /**
     * @return whether the alphabetical list header is enabled
     */
    public static boolean isAlphabeticalListHeaderEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_alphabetical_list_header_enabled", false);
    }

    /**
     * <p> Return a boolean flag indicating whether or not the type favorites view should have a separator in between.</p>
     * @return the flag
     */
    public static boolean isFavoriteSeparatorEnabledFor(String typeIndex) {
        // The key is built from the argument, e.g. "e" reads
        // CONFIG_enable_favorite_separator_for_e; a null argument reads a key ending in "null".
        return ClassNameHelper.getBoolean("CONFIG_enable_favorite_separator_for_" + typeIndex, false);
    }

    /**
     * @return whether or not the feedback submit button is shown
     */
    public static boolean isFeedbackSubmitButtonShown() {
        return ClassNameHelper.getBoolean("CONFIG_feedback_show_submit_button", true);
    }

    /**
     * @return the configured my profile tile
     */
    public static String getMyProfileTile() {
        // The fallback is an empty string.
        return ClassNameHelper.getStringOrDefault("CONFIG_my_profile_tile", "");
    }

    /**
     * @return The attendee category thumbnail shown or not in the rows
     */
    public static boolean isAttendeeCategoryRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_attendee_category_row_thumbnail", true);
    }

    /**
     * @return the global key configuration value for max Lines in the alphabetical list header
     */
    public static int getAlphabeticalListHeaderMaxLines() {
        // The fallback is one below Integer.MAX_VALUE, which in practice places no limit on header
        // lines.
        return ClassNameHelper.getInt("CONFIG_alphabetical_list_header_max_lines", Integer.MAX_VALUE - 1);
    }

    /**
     * @return whether the export all option of the favorites navbar is enabled
     */
    public static boolean isFavoritesNavbarExportAllEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_favorites_navbar_export_all", false);
    }

    /**
     * @return the global key configuration value for the feedback time start offset
     */
    public static long getFeedbackTimeStartOffset() {
        // The fallback is the largest long. Adding any positive time to it wraps negative in Java
        // long arithmetic, so the unset value only works in comparisons.
        return ClassNameHelper.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE);
    }

    /**
     * @return the global key configuration value for the networking tabs
     */
    public static String getNetworkingTabs() {
        // The fallback is an empty string.
        return ClassNameHelper.getStringOrDefault("CONFIG_networking_tabs", "");
    }

    /**
     * @return whether the attendee row thumbnail is shown
     */
    public static boolean isAttendeeRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_attendee_row_thumbnail", true);
    }

    /**
     * @return global setting that always hides the timezone
     */
    public static boolean isTimezoneAlwaysHidden() {
        return ClassNameHelper.getBoolean("CONFIG_always_hide_timezone", false);
    }

    /**
     * @return whether the hybrid time zone setting is enabled
     */
    public static boolean isHybridTimeZoneEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false);
    }

    /**
     * @return Whether the feedback form should use scale rating
     */
    public static boolean isFeedbackScaleRatingUsed() {
        return ClassNameHelper.getBoolean("CONFIG_feedback_use_scale_rating", false);
    }

    /**
     * @return the comma separated config value of non-registering roles as an array
     */
    public static String[] getNonregisteringRoles() {
        // The raw value is split on commas.
        return ClassNameHelper.getSeparatedValues("CONFIG_nonregistering_roles", ",");
    }

    /**
     * @return Whether the thumbnail of the "all" category row is shown or not
     */
    public static boolean isCategoryRowAllThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_category_row_all_thumbnail", false);
    }

    /**
     * @return the global key configuration value for the android media player audio buffer segment count
     */
    public static int getMediaPlayerAudioBufferSegmentCount() {
        // Together with the segment size this gives a default audio buffer of 32 * 64 = 2048 KB.
        return ClassNameHelper.getInt("CONFIG_android_media_player_audio_buffer_segment_count", 32);
    }

    /**
     * @return true if index search is enabled, false otherwise (defaults to true)
     */
    @Deprecated
    public static boolean isIndexSearchEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_index_search", true);
    }

    /**
     * @return whether or not the find my location option is enabled
     */
    public static boolean isFindMyLocationEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_find_my_location", true);
    }

    /**
     * @return configuration value for the tabs to show for the 'my notes' listing
     */
    public static JSONArray getNoteTabs() {
        // The fallback is a JSON text with four tabs, each with tab_name, sql_table and type keys.
        return ClassNameHelper.getJsonArrayOrDefault("CONFIG_note_tabs", "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"},{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]");
    }

    /**
     * @return Whether the category row thumbnail is shown or not
     */
    public static boolean isCategoryRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_category_row_thumbnail", true);
    }

    public static int getMediaPlayerAudioBufferSegmentSizeKb() {
        // The size is in kilobytes per segment; see the segment count.
        return ClassNameHelper.getInt("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64);
    }

    /**
     * @return the global key configuration value for the login scanner
     */
    public static boolean isLoginScannerEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_login_scanner", false);
    }

    /**
     * @return global key configuration whether the detail event view is forced
     */
    public static boolean isDetailEventViewForced() {
        return ClassNameHelper.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static int getFavoritingPromptCount() {
        // The fallback is a single prompt.
        return ClassNameHelper.getInt("CONFIG_number_of_times_to_prompt_from_favoriting", 1);
    }

    /**
     * @param type The row type in relevant lists
     * @return Boolean -- whether the row thumbnail is shown for this type
     */
    public static boolean isRowThumbnailShownFor(String type) {
        // If the index list has been configured to show the thumbnail, then this one will default to showing it.
        return ClassNameHelper.getBoolean("CONFIG_show_" + type + "_row_thumbnail", AppConfig.isIndexRowThumbnailShown());
    }

    /**
     * @return the global key configuration value for the android media player minimum buffer ms
     */
    public static int getMediaPlayerMinBufferMs() {
        // The value is in milliseconds; the default is 2 seconds.
        return ClassNameHelper.getInt("CONFIG_android_media_player_min_buffer_ms", 2000);
    }

    /**
     * @return Whether the quick play icon is shown in the schedule list
     */
    public static boolean isQuickPlayScheduleListIconEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", true);
    }

    /**
     * @return the global key configuration value for the android media player minimum rebuffer ms
     */
    public static int getMediaPlayerMinRebufferMs() {
        // The value is in milliseconds; the default is 4 seconds, twice the minimum buffer.
        return ClassNameHelper.getInt("CONFIG_android_media_player_min_rebuffer_ms", 4000);
    }

    /**
     * @return the configured game code input methods
     */
    public static JSONArray getGameCodeInputMethods() {
        // No fallback is given, unlike getNoteTabs.
        return ClassNameHelper.getJsonArray("CONFIG_game_code_input_methods");
    }

    /**
     * @return enables the open in browser menu option
     */
    public static boolean isOpenInBrowserMenuOptionEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_open_in_browser_menu_option", true);
    }

    /**
     * @return true if the header of details should show the subtitle
     */
    public static boolean isDetailsHeaderSubtitleShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_details_header_subtitle", true);
    }

    /**
     * @return Whether quick play is enabled in the schedule list
     */
    public static boolean isQuickPlayScheduleListPlayEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false);
    }

    /**
     * @return Whether or not to enable the feedback action
     */
    public static boolean isActionsFeedbackActionEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_actions_feedback_action_enabled", false);
    }

    /**
     * @return Whether auto headers should be used in the participant list
     */
    public static boolean isParticipantsAutoHeaderEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_participants_enable_autoheader", true);
    }

    /**
     * @return Whether categories are shown in the subtitle of detail views
     */
    public static boolean isDetailsSubtitleCategoriesShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_details_subtitle_categories", true);
    }

    /**
     * @return Whether api calls done in the apps should have the Lang param appended always
     */
    public static boolean isApiLangAppended() {
        return ClassNameHelper.getBoolean("CONFIG_api_append_lang", true);
    }

    /**
     * @return Whether the search is enabled or not. Default is true.
     */
    public static boolean isSearchEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_search", true);
    }

    /**
     * @return whether or not game actions are saved before login
     */
    public static boolean isGameActionsSavedBeforeLogin() {
        return ClassNameHelper.getBoolean("CONFIG_game_save_actions_before_login", false);
    }

    /**
     * @return whether the password recovery option is enabled
     */
    public static boolean isPasswordRecoveryEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_password_recovery_enabled", false);
    }

    /**
     * @return the config for whether event row thumbnails are displayed
     */
    public static boolean isEventRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_event_row_thumbnail", true);
    }

    /**
     * <p>Get the default venue tab of the 'Around Me' section.</p>
     * @return the default tab.
     */
    public static String getAroundMeVenueDefaultTab() {
        // No fallback is passed here.
        return ClassNameHelper.getString("CONFIG_around_me_venue_default_tab");
    }

    /**
     * @return whether the search top filters are enabled
     */
    @Deprecated
    public static boolean isSearchTopFiltersEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_search_topfilters", false);
    }

    /**
     * @return whether the side menu should display the ad view
     */
    public static boolean hasSideMenuAd() {
        return ClassNameHelper.getBoolean("CONFIG_has_side_menu_ad", false);
    }

    /**
     * @return global setting that enables opening the password recovery link externally
     */
    public static boolean isPasswordRecoveryOpenExternal() {
        return ClassNameHelper.getBoolean("CONFIG_password_recovery_open_external", true);
    }

    /**
     * @return whether event row thumbnails are shown in index details, defaults to the event row thumbnail setting
     */
    public static boolean isIndexDetailsEventRowThumbnailShown() {
        // The fallback is the general event row thumbnail flag, so that key also controls index
        // details unless this one is set.
        return ClassNameHelper.getBoolean("CONFIG_index_details_show_event_row_thumbnail", AppConfig.isEventRowThumbnailShown());
    }

    /**
     * @return global setting that allows users to upload photos in attendee profiles
     */
    public static boolean isAttendeeProfileUploadAllowed() {
        return ClassNameHelper.getBoolean("CONFIG_attendee_allow_profile_upload", false);
    }

    /**
     * @return whether subcategory list headers are enabled
     */
    public static boolean isSubcategoryListHeadersEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_subcategory_list_headers", false);
    }

    /**
     * @return Global configure key whether to hide the anonymous stream messaging check box, default no
     */
    public static boolean isAnonymousStreamCheckBoxHidden() {
        return ClassNameHelper.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", false);
    }

    /**
     * @return whether password-less login is enabled
     */
    public static boolean isPasswordlessLoginEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_passwordless_login_enabled", false);
    }

    /**
     * @return Whether the index rows should display row subtitles
     */
    public static boolean isIndexRowSubtitleShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_index_row_subtitle", true);
    }

    /**
     * @return global setting whether the attendee category is mandatory
     */
    public static boolean isAttendeeCategoryMandatory() {
        return ClassNameHelper.getBoolean("CONFIG_attendee_category_mandatory", false);
    }

    /**
     * @return whether the top filter is enabled for the given type
     */
    public static boolean isTopFilterEnabledFor(String filterType) {
        // The key is built from the argument, e.g. "event" reads CONFIG_enable_event_top_filter.
        return ClassNameHelper.getBoolean("CONFIG_enable_" + filterType + "_top_filter", false);
    }

    /**
     * @return true if zero minutes does not need to be shown, false othewrise. Defaults to false.
     */
    public static boolean isZeroMinutesHidden() {
        return ClassNameHelper.getBoolean("CONFIG_hide_zero_minutes", false);
    }

    /**
     * @return global configure key whether to show votes count, default yes
     */
    public static boolean isPollVotesCountShown() {
        return ClassNameHelper.getBoolean("CONFIG_poll_show_votes_count", true);
    }

    /**
     * @return Whether the index rows should display the second row subtitle
     */
    public static boolean isIndexRowSubtitle2Shown() {
        return ClassNameHelper.getBoolean("CONFIG_show_index_row_subtitle2", false);
    }

    /**
     * @return build config whether attendee JSON data extensions are enabled
     */
    public static boolean isAttendeeJsonDataExtensionsEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_attendee_json_data_extensions", false);
    }

    /**
     * @return whether the tablet layout is enabled
     */
    public static boolean isTabletEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_tablet", true);
    }

    /**
     * @return build config whether the mute button is ignored
     */
    public static boolean isMuteButtonIgnored() {
        return ClassNameHelper.getBoolean("CONFIG_ignore_mute_button", false);
    }

    /**
     * @return global configure key whether to show poll details in separate screen, default yes
     */
    public static boolean isPollDetailsSeparate() {
        return ClassNameHelper.getBoolean("CONFIG_poll_separate_details", true);
    }

    /**
     * @return Whether the index rows should display thumbnails
     */
    public static boolean isIndexRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_index_row_thumbnail", true);
    }

    /**
     * @return global setting that enables multiple linked attendee accounts in the app
     */
    public static boolean isAttendeeMultiExternalAccountEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_attendee_multi_external_account", true);
    }

    /**
     * @return if true, the user can search for a venue
     */
    @Deprecated
    public static boolean isVenueSearchEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_venue_search", true);
    }

    /**
     * @return build config whether authentication token should be sent in image upload request
     */
    public static boolean isImageUploadAuthTokenSent() {
        return ClassNameHelper.getBoolean("CONFIG_image_upload_send_auth_token", false);
    }

    /**
     * @return the external sign-in's provider name, the event's auth source, which names the SSO id's
     * provider the same across sign-ins and refreshes
     */
    public static String getAuthToken() {
        return new app.proxy.auth.ProxyAuthSourceHelper().getAuthSource();
    }

    /**
     * @return global configure key whether to show pvalue, default yes
     */
    public static boolean isPollPValueShown() {
        return ClassNameHelper.getBoolean("CONFIG_poll_show_pvalue", true);
    }

    /**
     * @return whether or not to show the List of Venues button in the Map
     */
    public static boolean isMapVenueListShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_map_venue_list", true);
    }

    /**
     * @return global setting that enables users to use and create multiple attende profiles
     */
    public static boolean isAttendeeMultiProfileEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_attendee_multi_profile", true);
    }

    /**
     * @return mapping of error messages and their desired output values
     */
    public static JSONObject getErrorMessageMapping() {
        // A new empty JSONObject is created as the fallback on each call.
        return ClassNameHelper.getJsonObjectOrDefault("CONFIG_error_message_mapping", new JSONObject());
    }

    /**
     * @return the configured sources to import the profile from
     */
    public static String getImportProfileSources() {
        // This uses getStringValue rather than getStringOrDefault, with "manual" as the fallback.
        return ClassNameHelper.getStringValue("CONFIG_import_profile_sources", "manual");
    }

    /**
     * @return whether or not invalid psn profile comments are allowed
     */
    public static boolean isPsnCommentsInvalidAllowed() {
        return ClassNameHelper.getBoolean("CONFIG_psn_comments_allow_invalid", true);
    }

    /**
     * @return whether the meeting row thumbnail is shown
     */
    public static boolean isMeetingRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_meeting_row_thumbnail", false);
    }

    /**
     * @return configuration value for attendee tab config
     */
    public static String getAttendeeTabs() {
        // The fallback is null, not an empty string, so callers must handle a null result.
        return ClassNameHelper.getString("CONFIG_attendee_tabs");
    }

    /**
     * @return the global key configuration value 'evaluation_banner_link_url' for the link url of a clickable banner
     */
    public static String getEvaluationBannerLinkUrl() {
        return ClassNameHelper.getString("CONFIG_evaluation_banner_link_url");
    }

    /**
     * @return the number of index category levels
     */
    public static int getIndexCategoriesLevels() {
        // The fallback is one category level.
        return ClassNameHelper.getInt("CONFIG_index_categories_levels", 1);
    }

    public static int getPsnMessageColumnsCount() {
        // The fallback is 2 columns in portrait.
        return ClassNameHelper.getInt("CONFIG_psn_message_collection_columns_count", 2);
    }

    /**
     * @return Whether the my profile logout button is shown or not
     */
    public static boolean isMyProfileLogoutButtonShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_my_profile_logout_button", false);
    }

    /**
     * @return Global configuration option to enable editing the attendee profile of a logged in attendee
     */
    public static boolean isAttendeeProfileEditingEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_attendees_enable_profile_editing", false);
    }

    /**
     * @return the global key configuration value 'evaluation_banner_picture_url' for the picture url of a clickable banner
     */
    public static String getEvaluationBannerPictureUrl() {
        return ClassNameHelper.getString("CONFIG_evaluation_banner_picture_url");
    }

    /**
     * @return Whether the numbers shown in the index categories list count distinct children
     */
    public static boolean isIndexCategoryChildrenCountDistinct() {
        return ClassNameHelper.getBoolean("CONFIG_index_category_count_children_distinct", true);
    }

    public static int getPsnMessageColumnsCountLandscape() {
        // The fallback is 3 columns in landscape.
        return ClassNameHelper.getInt("CONFIG_psn_message_collection_columns_count_landscape", 3);
    }

    /**
     * @return build config whether to show the password input text or not
     */
    public static boolean isPasswordInputTextShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_password_input_text", false);
    }

    /**
     * @return global setting whether authentication is mandatory for documents
     */
    public static boolean isDocumentAuthenticationMandatory() {
        return ClassNameHelper.getBoolean("CONFIG_authentication_mandatory_for_documents", false);
    }

    /**
     * @return the hide date and show time in Event Detail global key configuration value
     */
    public static boolean isScheduleEventTimeOnlyShown() {
        return ClassNameHelper.getBoolean("CONFIG_event_details_schedule_event_show_time_only", false);
    }

    /**
     * @return Whether the index categories show the all.. item in the parent
     */
    public static boolean isIndexCategoryAllShownInParent() {
        return ClassNameHelper.getBoolean("CONFIG_index_category_show_all_in_parent", false);
    }

    /**
     * @return Global configuration option to show anonymous psn messages
     */
    public static boolean isPsnAnonymousMessagesShown() {
        return ClassNameHelper.getBoolean("CONFIG_psn_show_anonymous_messages", false);
    }

    /**
     * @return Whether the favorite icon is shown for pending feedback or not
     */
    public static boolean isPendingFeedbackFavoriteIconShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_pending_feedback_favorite_icon", true);
    }

    /**
     * @return Whether authorization is mandatory
     */
    public static boolean isAuthorizeMandatory() {
        return ClassNameHelper.getBoolean("CONFIG_authorize_mandatory", false);
    }

    /**
     * @return The list of injected favorite IDs from the config or empty list, ignores invalid entries
     */
    public static List<Long> getInjectedFeedbackFavoriteIds() {
        // Get the string
        String feedbackInjection = ClassNameHelper.getStringOrDefault("CONFIG_event_feedback_injected_favorites", "");

        // Set up the list
        List<Long> injectedFIds = new ArrayList<>();
        // An empty or unset value skips the split entirely, so the method returns an empty list
        // rather than null.
        if (!TextUtils.isEmpty(feedbackInjection)) {

            // Loop through the ids
            String[] fIds = feedbackInjection.split(",");
            // split drops only trailing empty strings, so "1,,2" still yields an empty middle
            // element; the isEmpty check below filters it out.
            for (String id : fIds) {
                if (!TextUtils.isEmpty(id)) {
                    // Entries that do not parse as a long come back as null here and are dropped
                    // instead of failing the whole list.
                    Long fId = ValueUtil.parseLongOr(id, null);
                    // Only strictly positive ids are kept, so zero and negative values are
                    // ignored. Duplicates are not removed and config order is preserved. For
                    // example, "12,,abc,-3,7,12" yields [12, 7, 12].
                    if (fId != null && fId > 0) {
                        // Whitespace is not trimmed before parsing, so whether " 7" is accepted
                        // depends on ValueUtil.parseLongOr.
                        injectedFIds.add(fId);
                    }
                }
            }

        }

        // All done
        return injectedFIds;
    }

    /**
     * @return global key configurable value which enables fall-through from schedule sections to venue
     */
    public static boolean isScheduleSectionFallthroughToVenue() {
        return ClassNameHelper.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", false);
    }

    /**
     * @return The size of the generated qr code image
     */
    public static int getQrCodeSize() {
        // The fallback size is 50.
        return ClassNameHelper.getInt("CONFIG_qr_code_size", 50);
    }

    /**
     * @return build config whether my PID icon is shown on the side menu
     */
    public static boolean isSideMenuPidIconShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_side_menu_pid_icon", true);
    }

    /**
     * @return configuration value for the lifetime of aux attendees in milliseconds
     */
    public static long getAuxAttendeesLifetime() {
        // The fallback is 5 minutes, i.e. 300000 milliseconds; a configured value is taken as
        // milliseconds.
        return ClassNameHelper.getLong("CONFIG_aux_attendees_lifetime", TimeUnit.MINUTES.toMillis(5));
    }

    /**
     * <p> Check whether the alpha header is enabled for the event_list view.</p>
     * @param defaultValue the value used when the config is not set
     * @return whether the alpha header is enabled for the view.
     */
    public static boolean isEventListAlphaHeaderEnabled(boolean defaultValue) {
        // The caller supplies the fallback.
        return ClassNameHelper.getBoolean("CONFIG_event_list_enable_alpha_header", defaultValue);
    }

    /**
     * @return build config whether index list should show the event count or not
     */
    public static boolean isIndexEventCountShown() {
        return ClassNameHelper.getBoolean("CONFIG_index_show_event_count", true);
    }

    /**
     * @return whether the ad banners should start at a random position or not
     */
    public static boolean isAdBannerStartingPositionRandomized() {
        return ClassNameHelper.getBoolean("CONFIG_randomize_ad_banner_starting_position", true);
    }

    /**
     *
     * @return Whether or not to show sponsors upfront
     */
    public static boolean isSponsorsShownUpfront() {
        return ClassNameHelper.getBoolean("CONFIG_show_sponsors_upfront", false);
    }

    /**
     * @return Whether the google vision barcode scanner is used or not
     */
    public static boolean isGoogleVisionBarcodeEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_barcode_scanner_enable_google_vision", true);
    }

    /**
     * <p> Check whether the alpha indexer should be shown as the user scrolls in the event_list view.</p>
     * @param defaultValue the value used when the config is not set
     * @return whether the alpha indexer should be shown in the view.
     */
    public static boolean isEventListScrollAlphaIndexerEnabled(boolean defaultValue) {
        // The caller supplies the fallback.
        return ClassNameHelper.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", defaultValue);
    }

    /**
     * @return the sync delay of the indoor footfall tracking
     */
    public static int getIndoorFootfallSyncDelay() {
        // The value is an int; 300 is the fallback.
        return ClassNameHelper.getInt("CONFIG_indoor_footfall_track_sync_delay", 300);
    }

    /**
     * @return the number of rating prompt attempts
     */
    public static int getRatingPromptAttempts() {
        // The fallback is 3 attempts.
        return ClassNameHelper.getInt("CONFIG_rating_prompt_attempts", 3);
    }

    /**
     * <p>Get whether to show a 'terms and conditions' entry in the settings page or not.</p>
     * @return Boolean determining whether the config to show the T&C entry is set
     */
    public static Boolean isTermsConditionsShown() {
        // This returns a boxed Boolean even though the underlying lookup returns a primitive.
        return ClassNameHelper.getBoolean("CONFIG_settings_show_terms_conditions", false);
    }

    /**
     * @return the time in milliseconds to wait before repeating the same code result
     */
    public static long getScanRepeatInterval() {
        // The value is in milliseconds; the default is 1.5 seconds.
        return ClassNameHelper.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500);
    }

    /**
     * <p>
     * Returns the Order By string that is used to order the events in the event list
     * </p>
     *
     * @return The Order by string
     */
    public static String getEventListOrderBy() {
        // The value is returned as raw SQL ORDER BY text, so a configured value must be valid for
        // the query it is placed in. The default sorts by sort_order, then case-insensitive name,
        // then start time.
        return ClassNameHelper.getStringOrDefault("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start");
    }

    /**
     * @return the URL used for indoor footfall tracking.
     */
    public static String getIndoorFootfallTrackUrl() {
        return ClassNameHelper.getStringOrDefault("CONFIG_indoor_footfall_track_url", "https://util.service.example/indoor/track");
    }

    /**
     * @return array of registration alert values or empty array if not set
     */
    public static String[] getRegistrationAlertValues() {
        // The fallback is a new empty array, never null.
        return ClassNameHelper.getStringArray("CONFIG_registration_alert_values", new String[] { });
    }

    /**
     * @return whether event row thumbnails are shown in venue details, defaults to the event row thumbnail setting
     */
    public static boolean isVenueDetailsEventRowThumbnailShown() {
        // The fallback is the general event row thumbnail flag, so that key also controls venue
        // details unless this one is set.
        return ClassNameHelper.getBoolean("CONFIG_venue_details_show_event_row_thumbnail", AppConfig.isEventRowThumbnailShown());
    }

    /**
     * <p>
     * Returns the global setting that enables all Beacon options.
     * </p>
     *
     * @return whether to enable all Beacon options.
     */
    public static boolean isBeaconAllEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_beacon_all_enable", false);
    }

    /**
     * <p>
     * Build config option to disable the event registration request.
     * </p>
     *
     * @return whether to disable the event registration request
     */
    public static boolean isEventRegistrationNoRequest() {
        return ClassNameHelper.getBoolean("CONFIG_event_registration_no_request", false);
    }

    /**
     * <p>Returns whether to track indoor footfall.</p>
     * @return true if indoor footfall tracking is enabled, otw false
     */
    public static boolean isIndoorFootfallTrackingEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false);
    }

    public static boolean isInterstitialSkipButtonEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_interstitial_skip_button_enabled", true);
    }

    /**
     * <p>
     * Returns the global title displayed for registration cutoff, defaulting to the string resource.
     * </p>
     *
     * @return the cutoff notification title.
     */
    public static String getRegistrationCutoffTitle() {
        // The fallback is a string resource, so the default title follows the app's localized
        // strings.
        return ClassNameHelper.getStringOrResource("CONFIG_registration_cutoff_title", StringRes.registration_cutoff_title);
    }

    /**
     * @return the android OS versions denied for beacons
     */
    public static String getBeaconDeniedOsVersions() {
        // The fallback is an empty string.
        return ClassNameHelper.getStringOrDefault("CONFIG_beacon_android_denied_os_versions", "");
    }

    /**
     * @return whether the venue row thumbnail is shown
     */
    public static boolean isVenueRowThumbnailShown() {
        return ClassNameHelper.getBoolean("CONFIG_show_venue_row_thumbnail", true);
    }

    /**
     * @return global setting whether the event registration popup is enabled
     */
    public static boolean isEventRegistrationPopupEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_event_registration_popup_enabled", true);
    }

    /**
     * <p>
     * Returns the registration cutoff title, or the given default if not configured.
     * </p>
     *
     * @param defaultResId the default title
     * @return the registration cutoff title.
     */
    public static String getRegistrationCutoffTitleOr(String defaultResId) {
        // This shares its key with getRegistrationCutoffTitle but takes the caller's fallback
        // instead of the string resource.
        return ClassNameHelper.getStringOrDefault("CONFIG_registration_cutoff_title", defaultResId);
    }

    /**
     * <p> Check whether the signup link should be open external or opened in the apps.</p>
     * @return the flag of the signup link should be open external.
     */
    public static boolean isSignupOpenExternal() {
        return ClassNameHelper.getBoolean("CONFIG_signup_open_external", true);
    }

    /**
     * @return the android devices configured for beacons
     */
    public static String getBeaconAndroidDevices() {
        return ClassNameHelper.getString("CONFIG_beacon_android_devices");
    }

    public static String[] getRegistrationRestrictionValues() {
        // The fallback is a new empty array, never null.
        return ClassNameHelper.getStringArray("CONFIG_registration_restriction_values", new String[] { });
    }

    public static boolean isEventRegistrationPopupNegativeEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_event_registration_popup_negative_enabled", true);
    }

    /**
     * @return whether the negative button of the intro bottom bar is enabled
     */
    public static boolean isIntroBottomBarNegativeButtonEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false);
    }

    public static String getSponsorsCategoryName() {
        // The fallback category name is "Sponsors".
        return ClassNameHelper.getStringOrDefault("CONFIG_sponsors_category_name", "Sponsors");
    }

    /**
     * @return global config whether to allow a left join for the category color in schedule
     */
    public static boolean isCategoryColorLeftJoinAllowed() {
        return ClassNameHelper.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", false);
    }

    public static boolean isEventRegistrationPopupPositiveEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_event_registration_popup_positive_enabled", true);
    }

    /**
     * @return whether skipping all intro pages is enabled
     */
    public static boolean isIntroSkipAllEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_intro_enable_skip_all", false);
    }

    /**
     * @return whether to show the satellite map view by default
     */
    public static boolean isSatelliteMapView() {
        return ClassNameHelper.getBoolean("CONFIG_satellite_map_view", false);
    }

    /**
     * <p>
     * Whether to display the start and stop time of an event or not.
     * </p>
     *
     * @return whether to display the start and stop time of an event or not
     */
    public static boolean isStartStopTimeDisplayed() {
        return ClassNameHelper.getBoolean("CONFIG_start_stop_time_display", false);
    }

    /**
     * @return global config to determine whether the "All" list cell in category view should be hidden
     */
    public static boolean isCategoryListAllCellHidden() {
        return ClassNameHelper.getBoolean("CONFIG_category_list_hide_all_cell", false);
    }

    /**
     * <p>
     * Global configuration to enable the display of the title for the event registration popup
     * </p>
     *
     * @return whether the popup title is shown
     */
    public static boolean isEventRegistrationPopupTitleEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_event_registration_popup_title_enabled", true);
    }

    /**
     * <p> Whether external sync of favorites is enabled.</p>
     * @return the flag.
     */
    public static boolean isFavoriteExternalSyncEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_sync_enable_external_sync", true);
    }

    /**
     * @return configuration value for header format of schedule day calendar widget
     */
    public static String getScheduleCalendarFullFormat() {
        // This is a date format pattern; the default gives the full weekday, month name and
        // two-digit day.
        return ClassNameHelper.getStringOrDefault("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd");
    }

    /**
     * @return global config to determine whether the "All" list cell in subcategory view should be hidden
     */
    public static boolean isSubCategoryListAllCellHidden() {
        return ClassNameHelper.getBoolean("CONFIG_sub_category_list_hide_all_cell", false);
    }

    /**
     * @return the configured user agent
     */
    public static String getUserAgent() {
        // No fallback is passed here.
        return ClassNameHelper.getString("CONFIG_USER_AGENT");
    }

    /**
     * @return the set of sources from which a user may pick a photo from
     */
    public static String getChangePhotoSources() {
        return ClassNameHelper.getString("CONFIG_change_photo_sources");
    }

    /**
     * @return the index display types excluded for users that are not logged in
     */
    public static String[] getExcludedIndexDisplayTypesNonLoggedIn() {
        // The raw value is split on commas.
        return ClassNameHelper.getSeparatedValues("CONFIG_excluded_index_display_types_non_logged_in", ",");
    }

    /**
     * Get list item (row) number threshold for showing 'show more'
     * @return number of list items (rows) after which to show 'show more' in relevant lists
     */
    public static int getListShowMoreThreshold() {
        // The fallback is 3 rows.
        return ClassNameHelper.getInt("CONFIG_list_show_more_threshold", 3);
    }

    /**
     * @return flag indicating whether to filter schedule by categories using AND logic.
     */
    public static boolean isScheduleCategoryFilterAnd() {
        return ClassNameHelper.getBoolean("CONFIG_schedule_category_filter_and", false);
    }

    /**
     * @return global config to determine whether the records amount in subcategory cells should be hidden
     */
    public static boolean isSubCategoryRecordsAmountHidden() {
        return ClassNameHelper.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", false);
    }

    /**
     * <p>
     * Whether the "App Settings" item should be shown in the About section
     * </p>
     *
     * @return true if the App Settings item should be displayed, otw false.
     */
    public static boolean isAboutAppSettingsShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_display_app_settings", true);
    }

    /**
     * @return global config to determine whether the conflict check on favoriting should be enabled
     */
    public static boolean isConflictFavoriteCheckEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_conflict_favorite_check_enable", false);
    }

    /**
     * @return build config whether index header for fav notes should use the default header
     */
    public static boolean isFavNotesIndexDefaultHeaderUsed() {
        return ClassNameHelper.getBoolean("CONFIG_fav_notes_index_use_default_header", false);
    }

    /**
     * @return the configured loader class, defaults to {@link Loader}
     */
    public static Class<?> getLoaderClass() {
        // The configured class name is resolved through AppUtil, with Loader as the fallback.
        return AppUtil.resolveClassOrDefault("CONFIG_loader_classname", Loader.class);
    }

    /**
     * @return Schedule start hour of the day
     */
    public static int getScheduleHourDayStart() {
        // The fallback is read from an integer resource, so this needs the application context to
        // be available even when the config key is set.
        return ClassNameHelper.getInt("CONFIG_schedule_hour_day_start", Controller.getAppContext().getResources().getInteger(IntResIds.schedule_hour_day_start));
    }

    /**
     * @return the sync delay
     */
    public static long getSyncDelay() {
        // The value is a long; 300 is the fallback.
        return ClassNameHelper.getLong("CONFIG_sync_delay", 300);
    }

    /**
     * @return whether the "Powered by" item is shown in the About section
     */
    public static boolean isAboutPoweredByShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_display_powered_by", true);
    }

    /**
     * @return global config whether the registration conflict check applies to required registrations only
     */
    public static boolean isConflictRegistrationCheckRequiredOnly() {
        return ClassNameHelper.getBoolean("CONFIG_conflict_registration_check_required_only", true);
    }

    /**
     * @return configuration value for the fav tabs
     */
    public static JSONArray getFavTabs() {
        // The fallback is a JSON text with three tabs that each carry style "fav".
        return ClassNameHelper.getJsonArrayOrDefault("CONFIG_fav_tabs", "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, {\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, {\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");
    }

    /**
     * <p> Whether the action link should be locked in portrait mode.</p>
     * @return the flag.
     */
    public static boolean isLockActionLinkPortrait() {
        return ClassNameHelper.getBoolean("CONFIG_lock_action_link_portrait", false);
    }

    /**
     * @return search automatic execution delay
     */
    public static float getSearchAutomaticExecutionDelay() {
        // The fallback is the float 1.
        return ClassNameHelper.getFloat("CONFIG_search_automatic_execution_delay", 1f);
    }

    public static boolean isSyncLogoutInBottomBarShown() {
        return ClassNameHelper.getBoolean("CONFIG_sync_show_logout_in_bottombar", false);
    }

    /**
     * @return whether or not to show the Rate this App button in the About Section
     */
    public static boolean isAboutRateAppShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_display_rate_this_app", true);
    }

    /**
     * @return global config to determine whether the registration conflict check should be enabled
     */
    public static boolean isConflictRegistrationCheckEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_conflict_registration_conflict_check_enable", false);
    }

    /**
     * @return max favorite degree
     */
    public static int getFavoriteDegreeMax() {
        // The fallback maximum degree is 2.
        return ClassNameHelper.getInt("CONFIG_favorite_degree_max", 2);
    }

    /**
     * @return flag indicating whether device orientation should be locked
     */
    public static boolean isDeviceOrientationLocked() {
        return ClassNameHelper.getBoolean("CONFIG_lock_device_orientation", false);
    }

    /**
     * @return whether or not to show the What's On option in search filters
     */
    public static boolean isSearchFilterWhatsOnShown() {
        return ClassNameHelper.getBoolean("CONFIG_search_filter_show_whatson", false);
    }

    /**
     * <p> Get the message shown when an unfavoritable item is favorited.</p>
     * @return the message for the given type, defaulting to the string resource.
     */
    public static String getUnfavoritableOnFavoriteMessage(int feedbackWindowType) {
        // Math.abs makes a type and its negation share one key, e.g. -3 and 3 both read
        // "..._message_3". Math.abs(Integer.MIN_VALUE) stays negative, so that one input produces
        // a key containing a minus sign.
        String configName = "CONFIG_unfavoritable_on_favorite_message_" + Math.abs(feedbackWindowType);
        // When no per-type string is configured, every type falls back to the same string
        // resource.
        return ClassNameHelper.getStringOrResource(configName, StringRes.unfavoritable_on_favorite_message);
    }

    /**
     * @return <p>whether or not to show the Send Feedback button in the About Section.</p>
     */
    public static boolean isAboutSendFeedbackShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_display_send_feedback", true);
    }

    /**
     * @return configuration of fields on the create accounts page
     */
    public static JSONArray getCreateAccountFields() {
        // No fallback is given, unlike getFavTabs.
        return ClassNameHelper.getJsonArray("CONFIG_create_account_fields");
    }

    /**
     * @return flag indicating whether the favorite degree popup should be displayed
     */
    public static boolean isFavoriteDegreePopupShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_degree_show_popup", true);
    }

    /**
     * @return global configured number of login prompt attempts
     */
    public static int getLoginPromptAttempts() {
        // The fallback is 0 attempts.
        return ClassNameHelper.getInt("CONFIG_login_prompt_attempts", 0);
    }

    /**
     * @return whether a download refused for want of a login opens the login screen
     */
    public static boolean isLoginPromptEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_login_prompt_enabled", true);
    }

    /**
     * @return the password reset link, its %s the event's key; null for the default link
     */
    public static String getPasswordResetUrlTemplate() {
        return ClassNameHelper.getString("CONFIG_password_recovery_url");
    }

    /**
     * @return the additional join for the index search
     */
    public static String getSearchIndexExtraJoin() {
        // The value is returned as raw SQL join text; empty means no extra join.
        return ClassNameHelper.getStringOrDefault("CONFIG_search_index_extra_join", "");
    }

    /**
     * @return Global configuration enabling UrbanAirship Named Users
     */
    public static boolean isUrbanAirshipNamedUserEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_urban_airship_named_user_enabled", false);
    }

    /**
     * @return whether or not to show the Tell a Friend button in the About Section
     */
    public static boolean isAboutTellAFriendShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_display_tell_a_friend", true);
    }

    /**
     * @return <p> database check minimum delay in seconds</p>
     */
    public static int getDatabaseCheckMinDelaySeconds() {
        // The fallback is 15 * 60 = 900 seconds; a configured value is taken as seconds.
        return ClassNameHelper.getInt("CONFIG_database_check_min_delay_seconds", 15 * 60);
    }

    /**
     * @return flag indicating whether the favorite icon name includes the rank
     */
    public static boolean isFavoriteIconNameWithRank() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_icon_name_with_rank", false);
    }

    /**
     * @return whether the login scanner also scans the password
     */
    public static boolean isLoginScannerPasswordScanned() {
        return ClassNameHelper.getBoolean("CONFIG_login_scanner_scan_password", false);
    }

    /**
     * @return the additional where clause for the index search
     */
    public static String getSearchIndexExtraWhere() {
        // The value is returned as raw SQL where text; empty means no extra condition.
        return ClassNameHelper.getStringOrDefault("CONFIG_search_index_extra_where", "");
    }

    /**
     * Checks if the user profile background should be blurred
     *
     * @return true if the blurred background is enabled
     */
    public static boolean isUserProfileBlurredBgEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_user_profile_blurred_bg_enabled", true);
    }

    /**
     * @return the configured about sections, or the given default
     */
    public static String getAboutSections(String defaultValue) {
        // The caller supplies the fallback.
        return ClassNameHelper.getStringOrDefault("CONFIG_about_sections", defaultValue);
    }

    /**
     * @return configuration of the default timezone id.
     */
    public static String getDefaultTimezone() {
        return ClassNameHelper.getString("CONFIG_default_timezone");
    }

    /**
     * @return support email address for favorite sync
     */
    public static String getFavoriteSyncEmailSupport() {
        return ClassNameHelper.getString("CONFIG_favorite_sync_email_support");
    }

    /**
     * @return whether or not to uppercase the labels in the bottom bar of the map view
     */
    public static boolean isMapBottomBarForceUppercase() {
        return ClassNameHelper.getBoolean("CONFIG_map_bottom_bar_force_uppercase", true);
    }

    /**
     * @return whether legacy search is enabled
     */
    public static boolean isSearchLegacyEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_search_legacy_enabled", true);
    }

    /**
     * Checks if the user profile photo should be shown
     *
     * @return true if the user profile should be shown. false otherwise
     */
    public static boolean isUserProfilePhotoEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_user_profile_photo_enabled", true);
    }

    /**
     * @return boolean to show/hide the left images of the about sections
     */
    public static boolean isAboutSectionsLeftImageShown() {
        return ClassNameHelper.getBoolean("CONFIG_about_sections_show_left_image", true);
    }

    /**
     * @return the max allowed lines for show more/less in description strings.
     */
    public static int getDescriptionShowMoreMaxLines() {
        // The fallback is 4 lines.
        return ClassNameHelper.getInt("CONFIG_description_show_more_max_lines", 4);
    }

    /**
     * @return global key configuration whether to show favoritable validation dialog
     */
    public static boolean isFavoriteSyncValidationDialogShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", false);
    }

    /**
     * @return <p>Whether to center on the location in the map </p>
     */
    public static boolean isMapCenterLocationEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_map_center_location", true);
    }

    /**
     * @return the minimum number of characters for search
     */
    @Deprecated
    public static int getSearchMinChar() {
        // This reads a different key from getSearchMinimumCharacterLength, with a fallback of 2.
        return ClassNameHelper.getInt("CONFIG_search_min_char", 2);
    }

    /**
     * @return the venue events query limit
     */
    public static String getVenueEventsQueryLimit() {
        // The limit is returned as a string, e.g. "100", not as an int.
        return ClassNameHelper.getStringOrDefault("CONFIG_venue_events_query_limit", "100");
    }

    /**
     * @return build config whether to enable the user-role access restriction
     */
    public static boolean isAccessRestrictionUserRolesEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_access_restriction_user_roles_enabled", false);
    }

    /**
     * @return Whether the detail feedback is shown at the time_start
     */
    public static boolean isDetailFeedbackShownAtTimeStart() {
        return ClassNameHelper.getBoolean("CONFIG_detail_feedback_show_at_time_start", false);
    }

    /**
     * @return forgot password url for favorite sync
     */
    public static String getFavoriteSyncForgotPassword() {
        return ClassNameHelper.getString("CONFIG_favorite_sync_forgot_password");
    }

    /**
     * @return global key configuration whether to enable map region bounding box
     */
    public static boolean isMapBoundingBoxEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_map_enable_bounding_box", false);
    }

    /**
     * @return the minimum character length for search
     */
    public static int getSearchMinimumCharacterLength() {
        // The fallback is 3 characters; the separate deprecated getter falls back to 2.
        return ClassNameHelper.getInt("CONFIG_search_minimum_character_length", 3);
    }

    /**
     * <p>Whether the venue falls through to the event type, defaulting to the skip venue detail config.</p>
     * @return whether the venue falls through to the event type
     */
    public static boolean isVenueFallthroughToEventType() {
        // A two-level fallback: the explicit fallthrough key wins, then CONFIG_skip_venue_detail,
        // then true. Setting only the skip-venue-detail key therefore also changes this result.
        return ClassNameHelper.getBoolean("CONFIG_venue_fallthrough_to_event_type", ClassNameHelper.getBoolean("CONFIG_skip_venue_detail", true));
    }

    /**
     * <p>Returns whether the Action Bar Venue List label is shown</p>
     * @return whether the Action Bar Venue List label is shown
     */
    public static boolean isActionBarVenueListTextShown() {
        return ClassNameHelper.getBoolean("CONFIG_actionbar_show_venue_list_text", false);
    }

    /**
     * @return Whether or not to blur the background of the detail views
     */
    public static boolean isDetailsBlurredBgEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    /**
     * @return new account url for favorite sync
     */
    public static String getFavoriteSyncNewAccount() {
        return ClassNameHelper.getString("CONFIG_favorite_sync_new_account");
    }

    /**
     * @return whether the Category filter should be shown in the Map view
     */
    public static boolean isMapCategoriesFilterEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_map_filter_categories", true);
    }

    /**
     * @return the search results "LIMIT" configuration value (defaults to 30 results)
     */
    public static String getSearchResultsLimit() {
        // The limit is returned as a string; "30" is the fallback.
        return ClassNameHelper.getStringOrDefault("CONFIG_search_results_limit", "30");
    }

    /**
     * @return Global configuration to show the What's On option in the venue filter
     */
    public static boolean isVenueFilterWhatsOnShown() {
        return ClassNameHelper.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    /**
     * <p>Whether to show the venue map text in the Action Bar, defaults to off (false).</p>
     * @return whether to show the venue map text in the Action Bar
     */
    public static boolean isActionBarVenueMapTextShown() {
        return ClassNameHelper.getBoolean("CONFIG_actionbar_show_venue_map_text", false);
    }

    /**
     * <p>By default the zoom is disabled</p>
     * @return Is the Zoom Icon enabled for the header in the details view
     */
    public static boolean isDetailsHeaderPictureZoomIconEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", false);
    }

    /**
     * <p> Whether it should trigger sync when user clicks the Sync button.<p/>
     * @return the flag.
     */
    public static boolean isFavoriteSyncOnClick() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    /**
     * <p>Whether the Favorites filter should be shown in the Map view, defaults to true (on)</p>
     * @return whether the Favorites filter should be shown in the Map view
     */
    public static boolean isMapFavoritesFilterEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_map_filter_favorites", true);
    }

    /**
     * <p>Whether to show the event category in the search list or not</p>
     * @return show event category in the seach list if configured true.
     */
    @Deprecated
    public static boolean isSearchEventCategoryShown () {
        return ClassNameHelper.getBoolean("CONFIG_search_show_event_category", false);
    }

    /**
     * @return The display type for the voting detail. Default = "et_voting"
     */
    public static String getVotingDetailDisplayType() {
        // The fallback display type is "et_voting".
        return ClassNameHelper.getStringOrDefault("CONFIG_voting_detail_display_type", "et_voting");
    }

    /**
     * @return Whether or not to enable game leaderboard
     */
    public static boolean isActionsLeaderboardEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_actions_enable_leaderboard", true);
    }

    /**
     * @return whether the details action bar is transparent, defaults to {@link AppConfig#isDetailsBlurredBgEnabled()}
     */
    public static boolean isDetailsTransparentActionBarEnabled() {
        // The fallback follows the blurred-background flag, so enabling blur also makes the action
        // bar transparent unless this key is set.
        return ClassNameHelper.getBoolean("CONFIG_details_transparent_action_bar_enabled", isDetailsBlurredBgEnabled());
    }

    /**
     * <p> Whether it should call sync when view is loaded.</p>
     * @return the flag.
     */
    public static boolean isFavoriteViewSyncOnLoad() {
        return ClassNameHelper.getBoolean("CONFIG_favorite_view_sync_onload", true);
    }

    /**
     * <p>Whether to force the centre button on the ocean map.</p>
     * @return whether to force the centre button on the ocean map
     */
    public static boolean isMapOceanCentreButtonForced() {
        return ClassNameHelper.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", false);
    }

    /**
     * <p>Whether to show the event type category in the search list or not</p>
     * @return show event type category in the seach list if configured true.
     */
    @Deprecated
    public static boolean isSearchEventTypeCategoryShown() {
        return ClassNameHelper.getBoolean("CONFIG_search_show_event_type_category", false);
    }

    /**
     * @return global key configuration whether voting is enabled or not, default = false
     */
    public static boolean isVotingEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_voting_enabled", false);
    }

    /**
     * @return Whether or not to enable game rules button
     */
    public static boolean isActionsRulesEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_actions_enable_rules", true);
    }

    /**
     * @return whether the device time is shown or the local time display is not disabled
     */
    public static boolean isDeviceTimeDisplayed() {
        // True when the device-time flag is on, or when local-time display is explicitly not
        // disabled. With neither key set the result is false || !true = false; setting only
        // CONFIG_disable_local_time_display to false makes it true.
        return ClassNameHelper.getBoolean("CONFIG_show_device_time", false) || !ClassNameHelper.getBoolean("CONFIG_disable_local_time_display", true);
    }

    /**
     * @return the deep link of the favorites attendees
     */
    public static String getFavoritesAttendeesDeepLink() {
        // The fallback is an empty string.
        return ClassNameHelper.getStringOrDefault("CONFIG_favorites_attendees_deep_link", "");
    }

    /**
     * @return whether the map venue list is forced
     */
    public static boolean isMapVenueListForced() {
        return ClassNameHelper.getBoolean("CONFIG_map_force_venue_list", false);
    }

    /**
     * @return the session live configuration
     */
    public static JSONObject getSessionLive() {
        // No fallback is given here.
        return ClassNameHelper.getJsonObject("CONFIG_session_live");
    }

    /**
     * @return whether the webview viewport is enabled
     */
    public static boolean isWebviewViewportEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_webview_enable_viewport", true);
    }

    /**
     * @return Whether or not actions are enabled
     */
    public static boolean isActionsEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_actions_enabled", true);
    }

    /**
     * <p>
     * Whether the star rating of notes is disabled.
     * </p>
     *
     * @return whether the notes star rating is disabled
     */
    public static boolean isNotesStarRatingDisabled() {
        // The default is true, so star rating is disabled unless configured.
        return ClassNameHelper.getBoolean("CONFIG_disable_notes_star_rating", true);
    }

    /**
     * @return <p>the date format of the day header in the favorites events list</p>
     */
    public static String getFavoritesEventsDayHeader() {
        // This is a date format pattern with an abbreviated weekday.
        return ClassNameHelper.getStringOrDefault("CONFIG_favorites_events_day_header", "EE MMMM d");
    }

    /**
     * <p> Whether to hide the pin filter in the map. Defaults to false.</p>
     * @return whether the pin filter is hidden
     */
    public static boolean isMapPinFilterHidden() {
        return ClassNameHelper.getBoolean("CONFIG_map_hide_pin_filter", false);
    }

    /**
     * @return configured date format for Session Live Messages
     */
    public static String getSessionLiveMessageDateFormat() {
        // The quoted 'at' is literal text in the date pattern.
        return ClassNameHelper.getStringOrDefault("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a");
    }

    /**
     * @return whether offline caching is forced in the webview
     */
    public static boolean isWebviewOfflineCachingForced() {
        return ClassNameHelper.getBoolean("CONFIG_webview_force_offline_caching", true);
    }

    /**
     * @return whether the game leaderboard is forced to be enabled
     */
    public static boolean isActionsLeaderboardForced() {
        return ClassNameHelper.getBoolean("CONFIG_actions_force_leaderboard_enabled", false);
    }

    /**
     * @return the tile pattern of the discover view
     */
    public static String getDiscoverTilePattern() {
        // The pattern is a comma separated string, "3,1,1,2" by default.
        return ClassNameHelper.getStringOrDefault("CONFIG_discover_tile_pattern", "3,1,1,2");
    }

    /**
     * @return whether the favorites index shows the auto header
     */
    public static boolean isFavoritesIndexAutoHeaderShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorites_index_show_auto_header", false);
    }

    /**
     * <p>Whether the top bar is hidden in a map with a single region.</p>
     * @return whether the single region top bar is hidden
     */
    public static boolean isMapSingleRegionTopBarHidden() {
        return ClassNameHelper.getBoolean("CONFIG_map_hide_single_region_topbar", true);
    }

    /**
     * Gets the locale value for Session Live messages
     *
     * @return the locale
     */
    public static String getSessionLiveMessageLocale() {
        return ClassNameHelper.getString("CONFIG_session_live_message_locale");
    }

    /**
     * <p> Whether the pdf should be open with goolge drive viewer.</p>
     * @return {@code true} if should use the goolge drive viewer; otw {@code false}.
     */
    public static boolean isWebviewPdfOpenInGoogleDrive() {
        return ClassNameHelper.getBoolean("CONFIG_webview_open_pdf_in_googledrive", true);
    }

    /**
     * @return Whether to show the current rank of the user in the actions header
     */
    public static boolean isActionsHeaderRankShown() {
        // By default show rank header if leaderboard is enabled.
        return ClassNameHelper.getBoolean("CONFIG_actions_header_show_rank", isActionsLeaderboardEnabled());
    }

    /**
     * @return global key configuration whether to show the no document notice
     */
    public static boolean isDocumentNoDocShown() {
        return ClassNameHelper.getBoolean("CONFIG_document_show_no_doc", false);
    }

    /**
     * <p> Whether the scroll Alpha index should be shown in the favorites index</p>
     * @return {@code true} if should show alpha index, otw {@code false}
     */
    public static boolean isFavoritesIndexScrollAlphaIndexShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", true);
    }

    /**
     * @return maximum number of pins to display in a map
     */
    public static int getMapMaxPins() {
        // The fallback is at most 150 pins.
        return ClassNameHelper.getInt("CONFIG_map_max_pins", 150);
    }

    /**
     * <p> Whether analytics optin should be shown.</p>
     * @return the flag.
     */
    public static boolean isAnalyticsOptinShown() {
        // The fallback comes from a boolean resource, so the default can differ per resource
        // qualifier.
        return ClassNameHelper.getBooleanOrResource("CONFIG_settings_show_analytics_optin", BoolResIds.settings_show_analytics_optin);
    }

    /**
     * @return the whats on banner animation time in seconds, 1 second by default
     */
    public static long getWhatsOnBannerAnimationSec() {
        // The value is in seconds, returned as a long.
        return ClassNameHelper.getLong("CONFIG_whatson_banner_animation_sec", 1);
    }

    /**
     * @return whether the score is shown in the actions header
     */
    public static boolean isActionsHeaderScoreShown() {
        return ClassNameHelper.getBoolean("CONFIG_actions_header_show_score", true);
    }

    /**
     * @return the download app url, defaulting to the string resource
     */
    public static String getDownloadAppUrl() {
        // The resource string is resolved before the lookup on every call, even when the config
        // key is set, so the application context must be available.
        return ClassNameHelper.getStringOrDefault("CONFIG_download_app_url", Controller.getAppContext().getResources().getString(StringRes.download_app_url));
    }

    /**
     * @return whether the favorites index shows the tier header
     */
    public static boolean isFavoritesIndexTierHeaderShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorites_index_show_tier_header", true);
    }

    /**
     * @return the map zoom max offset
     */
    public static int getMapZoomMaxOffset() {
        // The fallback offset is 0.
        return ClassNameHelper.getInt("CONFIG_map_zoom_max_offset", 0);
    }

    /**
     * <p> Whether the analytics track user id setting should be shown.</p>
     * @return the flag.
     */
    public static boolean isAnalyticsTrackUserIdShown() {
        // The fallback comes from a boolean resource, so the default can differ per resource
        // qualifier.
        return ClassNameHelper.getBooleanOrResource("CONFIG_settings_show_analytics_track_user_id", BoolResIds.settings_show_analytics_track_user_id);
    }

    /**
     * @return the whats on banner duration in seconds
     */
    public static double getWhatsOnBannerDurationSec() {
        // The fallback is 5.0 seconds as a double.
        return ClassNameHelper.getDouble("CONFIG_whatson_banner_duration_sec", 5.0);
    }

    /**
     * @return whether the action points are shown on detail
     */
    public static boolean isActionsPointsOnDetailShown() {
        return ClassNameHelper.getBoolean("CONFIG_actions_show_points_on_detail", true);
    }

    /**
     * @return whether edit texts use the custom font
     */
    public static boolean isEditTextCustomFontUsed() {
        return ClassNameHelper.getBoolean("CONFIG_edittext_use_custom_font", true);
    }

    /**
     * @return whether child events are shown in favorites
     */
    public static boolean isFavoritesChildEventsShown() {
        return ClassNameHelper.getBoolean("CONFIG_favorites_show_child_events", true);
    }

    /**
     * @return the map zoom min offset
     */
    public static int getMapZoomMinOffset() {
        // The fallback offset is 0.
        return ClassNameHelper.getInt("CONFIG_map_zoom_min_offset", 0);
    }

    /**
     * <p> Whether attendee optin should be shown.</p>
     * @return the flag.
     */
    public static boolean isAttendeeOptinShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_attendee_optin", true);
    }

    /**
     * @return whether the whats on banner is sliding
     */
    public static boolean isWhatsOnBannerSliding() {
        return ClassNameHelper.getBoolean("CONFIG_whatson_banner_sliding", true);
    }

    /**
     * <p>Whether or not to show the actions scan button in the bottom bar</p>
     * @return {@code true} by default
     */
    public static boolean isActionsScanButtonInBottomBarShown() {
        return ClassNameHelper.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", true);
    }

    /**
     * @return whether attendee search is enabled
     */
    @Deprecated
    public static boolean isAttendeeSearchEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_attendee_search", true);
    }

    /**
     * @return flag indicating whether to hide the "Sync Favorites" button
     */
    public static boolean isSyncFavoritesButtonHidden() {
        return ClassNameHelper.getBoolean("CONFIG_hide_sync_favorites_button", false);
    }

    /**
     * @return the map zoom offset.
     */
    public static int getMapZoomOffset() {
        // The fallback offset is 0.
        return ClassNameHelper.getInt("CONFIG_map_zoom_offset", 0);
    }

    /**
     * <p> Whether direct message optin should be shown.</p>
     * @return the flag.
     */
    public static boolean isDirectMessageOptinShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_direct_message_optin", true);
    }

    /**
     * @return the whitelist of url parameters as an array
     */
    public static String[] getWhiteListUrlParams() {
        // The raw value is split on commas.
        return ClassNameHelper.getSeparatedValues("CONFIG_white_list_url_params", ",");
    }

    /**
     * <p>Whether or not to show the actions scan button on detail</p>
     * @return {@code true} by default
     */
    public static boolean isActionsScanButtonOnDetailShown() {
        return ClassNameHelper.getBoolean("CONFIG_actions_show_scan_button_on_detail", true);
    }

    /**
     * @return Whether or not to enable showing the category color on the schedule view
     */
    public static boolean isCategoryColorInScheduleEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_category_color_in_schedule", false);
    }

    /**
     * @return global key configurable value which enables auto sync of feedback.
     */
    public static boolean isFeedbackAutoSyncEnabled(boolean defaultValue) {
        // The caller supplies the fallback.
        return ClassNameHelper.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    /**
     * @return whether all map overlays are downloaded.
     */
    public static boolean isMapsAllOverlaysDownloaded() {
        return ClassNameHelper.getBoolean("CONFIG_maps_download_all_overlays", false);
    }

    /**
     * <p> Whether email optin should be shown.</p>
     * @return the flag.
     */
    public static boolean isEmailOptinShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_email_optin", true);
    }

    /**
     * <p>Whether or not to show the actions scan button on main view</p>
     * @return {@code true} by default
     */
    public static boolean isActionsScanButtonOnMainShown() {
        return ClassNameHelper.getBoolean("CONFIG_actions_show_scan_button_on_main", true);
    }

    /**
     * @return global setting to control whether category list headers should show
     */
    public static boolean isCategoryListHeadersEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_category_list_headers", true);
    }

    /**
     * @return global key configuration whether "Did Not Attend" button in Feedback is shown
     */
    public static boolean isFeedbackDidNotAttendButtonEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_feedback_enable_did_not_attend_button", false);
    }

    /**
     * <p>Whether to use the packaged maps.</p>
     * @return {@code true} - do use; {@code false} - do not use.
     */
    public static boolean isMapsPackagedUsed() {
        return ClassNameHelper.getBoolean("CONFIG_maps_use_packaged", true);
    }

    /**
     * <p> Whether iBeacon setting should be shown.</p>
     * @return the flag.
     */
    public static boolean isIbeaconSettingShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_ibeacon", true);
    }

    /**
     * @return global configure key whether favorites should be added to feedback
     */
    public static boolean isFavoriteAddedToFeedback() {
        return ClassNameHelper.getBoolean("CONFIG_add_favorite_to_feedback", false);
    }

    /**
     * @return global key configuration whether to show Category color in details header
     */
    public static boolean isDetailsHeaderCategoryColorEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_details_header_category_color", false);
    }

    /**
     * @return the feedback event type link entities
     */
    public static String getFeedbackEventTypeLinkEntities() {
        return ClassNameHelper.getString("CONFIG_feedback_event_type_link_entities");
    }

    /**
     * @return global key configurable value which enables Meetings feature
     */
    public static boolean isMeetingsEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_meetings_enabled", true);
    }

    /**
     * @return build config global setting whether the logout option is shown in settings
     */
    public static boolean isLogoutSettingShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_logout", true);
    }

    /**
     * @return the search Add Tags query "LIMIT" configuration value (defaults to 30 results)
     */
    public static String getAddTagsSearchLimit() {
        // The limit is returned as a string; "30" is the fallback.
        return ClassNameHelper.getStringOrDefault("CONFIG_add_tags_search_limit", "30");
    }

    /**
     *  @return Global key configuration whether event left image in schedule is enabled
     */
    public static boolean isEventLeftImageInScheduleEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_event_left_image_in_schedule", false);
    }

    /**
     * @return the feedback event type link object types
     */
    public static String getFeedbackEventTypeLinkObjTypes() {
        return ClassNameHelper.getString("CONFIG_feedback_event_type_link_obj_types");
    }

    /**
     * @return delay time in seconds for multi-messages
     */
    public static int getMultiMessageDelaySeconds() {
        // The fallback is 5 seconds.
        return ClassNameHelper.getInt("CONFIG_multi_message_delay_seconds", 5);
    }

    /**
     * <p> Whether push location setting should be shown .</p>
     * @return the flag.
     */
    public static boolean isPushLocationSettingShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_push_location", true);
    }

    /**
     * @return whether advertising page matches are enabled
     */
    public static boolean isAdvertisingPageMatchesEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_advertising_page_matches_enabled", false);
    }

    /**
     * @return global config whether event search is enabled
     */
    @Deprecated
    public static boolean isEventSearchEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_event_search", true);
    }

    /**
     * @return buffer in seconds after which past events are hidden from feedback
     */
    public static int getFeedbackHidePastEventBufferSeconds() {
        // The fallback is 0 seconds of buffer.
        return ClassNameHelper.getInt("CONFIG_feedback_hide_past_event_buffer_seconds", 0);
    }

    /**
     * @return class for the multi event picker activity
     */
    public static Class<?> getMultiEventPickerClass() {
        // The configured class name is resolved through AppUtil, with MEGActivity as the fallback.
        return AppUtil.resolveClassOrDefault("CONFIG_multievent_picker_class", MEGActivity.class);
    }

    /**
     * <p> Whether push notification optin should be shown .</p>
     * @return the flag.
     */
    public static boolean isPushNotifOptinShown() {
        return ClassNameHelper.getBoolean("CONFIG_settings_show_push_notif_optin", true);
    }

    /**
     * @return whether the app should allow invalid attendees
     */
    public static boolean isInvalidAttendeesAllowed() {
        return ClassNameHelper.getBoolean("CONFIG_allow_invalid_attendees", true);
    }

    /**
     * @return global config whether exporting the note detail is enabled
     */
    public static boolean isExportNoteDetailEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_export_note_detail", true);
    }

    /**
     * @return flag indicating whether Feedback multiple sets should be validated
     */
    public static boolean isFeedbackMultiSetValidationEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false);
    }

    /**
     * @return flag indicating whether to display my profile settings
     */
    public static boolean isMyProfileSettingsShown() {
        return ClassNameHelper.getBoolean("CONFIG_my_profile_show_settings", true);
    }

    /**
     * @return whether pin sharing is enabled.
     */
    public static boolean isSharePinEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_share_my_pin", false);
    }

    /**
     * @return the key of the data extension to be shown as the alphabetical list header
     */
    public static String getAlphabeticalListHeaderDataExtKey() {
        // The fallback data extension key is "desc".
        return ClassNameHelper.getStringOrDefault("CONFIG_alphabetical_list_header_data_ext_key", "desc");
    }

    /**
     * @return {@code true} if global note export is enabled
     */
    public static boolean isExportNoteGlobalEnabled() {
        return ClassNameHelper.getBoolean("CONFIG_enable_export_note_global", true);
    }

    /**
     * @return global key configurable value whether show required legend
     */
    public static boolean isFeedbackRequiredLegendShown() {
        return ClassNameHelper.getBoolean("CONFIG_feedback_show_required_legend", true);
    }

    /**
     * @return flag indicating whether to display my profile settings in top bar
     */
    public static boolean isMyProfileSettingsInTopBarShown() {
        return ClassNameHelper.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", true);
    }

    /**
     * @return whether pin sharing uses the event location
     */
    public static boolean isSharePinUseEventLocation() {
        return ClassNameHelper.getBoolean("CONFIG_share_my_pin_use_event_location", false);
    }

    /* Settings by key, handed on to ClassNameHelper */

    public static String getString(String key) {
        return ClassNameHelper.getString(key);
    }

    public static String requireString(String key, String defaultValue) {
        return ClassNameHelper.getStringOrDefault(key, defaultValue);
    }

    public static String requireString(String key, int defaultResource) {
        return ClassNameHelper.getStringOrResource(key, defaultResource);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return ClassNameHelper.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return ClassNameHelper.getLong(key, defaultValue);
    }

    public static double getDouble(String key, double defaultValue) {
        return ClassNameHelper.getDouble(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return ClassNameHelper.getInt(key, defaultValue);
    }
}
