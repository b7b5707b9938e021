/*
 * Supplies the Today screen's texts: login and schedule carousel cards, the three greetings with
 * and without a name, and list section headers. Each property is a getter that calls requireString
 * with a "SEMANTICS_"-prefixed key mirroring a string resource name plus that resource's id, so
 * the value is looked up again on every read and never cached here.
 */
package app.today2

import res.R
import app.res2.requireString

/**
 * Every property is open, so a subclass can replace single texts while the rest keep the default
 * lookup.
 */
open class TodaySemantics {
    /**
     * The card texts come as header, body and action-text triples for the login and schedule
     * cards.
     */
    open val loginCardActionText: String get() =
        requireString("SEMANTICS_today_carousel_login_card_action_text", R.string.today_carousel_login_card_action_text)

    open val loginCardBody: String get() =
        requireString("SEMANTICS_today_carousel_login_card_body", R.string.today_carousel_login_card_body)

    open val loginCardHeader: String get() =
        requireString("SEMANTICS_today_carousel_login_card_header", R.string.today_carousel_login_card_header)

    open val scheduleCardActionText: String get() =
        requireString("SEMANTICS_today_carousel_schedule_card_action_text", R.string.today_carousel_schedule_card_action_text)

    open val scheduleCardBody: String get() =
        requireString("SEMANTICS_today_carousel_schedule_card_body", R.string.today_carousel_schedule_card_body)

    open val scheduleCardHeader: String get() =
        requireString("SEMANTICS_today_carousel_schedule_card_header", R.string.today_carousel_schedule_card_header)

    /**
     * Plain greetings are used when the user is null or has no display name.
     */
    open val greetingAfternoon: String get() =
        requireString("SEMANTICS_today_greeting_afternoon", R.string.today_greeting_afternoon)

    /**
     * The Name variants are used when a display name exists; TodayGreetingUseCase replaces each
     * "{:user.name:}" in them with that name.
     */
    open val greetingAfternoonName: String get() =
        requireString("SEMANTICS_today_greeting_afternoon_name", R.string.today_greeting_afternoon_name)

    open val greetingEvening: String get() =
        requireString("SEMANTICS_today_greeting_evening", R.string.today_greeting_evening)

    open val greetingEveningName: String get() =
        requireString("SEMANTICS_today_greeting_evening_name", R.string.today_greeting_evening_name)

    open val greetingMorning: String get() =
        requireString("SEMANTICS_today_greeting_morning", R.string.today_greeting_morning)

    open val greetingMorningName: String get() =
        requireString("SEMANTICS_today_greeting_morning_name", R.string.today_greeting_morning_name)

    open val listSectionSignIn: String get() =
        requireString("SEMANTICS_today_list_section_sign_in", R.string.today_list_section_sign_in)

    open val listSectionTodayHeader: String get() =
        requireString("SEMANTICS_today_list_section_today_header", R.string.today_list_section_today_header)

    open val listSectionTomorrowHeader: String get() =
        requireString("SEMANTICS_today_list_section_tomorrow_header", R.string.today_list_section_tomorrow_header)

    open val listSectionUpcomingSessions: String get() =
        requireString("SEMANTICS_today_list_section_upcoming_sessions", R.string.today_list_section_upcoming_sessions)
}
