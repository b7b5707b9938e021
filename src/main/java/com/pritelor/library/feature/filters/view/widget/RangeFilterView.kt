/*
 * Shows a two-thumb time-of-day slider and reports the chosen span, in minutes from midnight, on
 * selectionOutput. bind takes the slider bounds from an IntRange and styles the thumbs, track and
 * labels from the style spec. It also installs a listener that redraws the value label and emits
 * the span. setSelection goes the other way, clamping an incoming span to the bounds before moving
 * the thumbs. formatRange and formatMinutes render minute values as localized clock times,
 * optionally followed by a time zone label.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.schedule.AppLayouts
import app.schedule.ColorIds
import app.schedule.ViewIds
import io.reactivex.Observable
import io.apptik.widget.MultiSlider
import io.reactivex.subjects.PublishSubject
import app.filters.screen.FilterView
import app.filters2.FilterStrings
import app.schedule3.ScheduleConfig
import app.ui.style.FilterStyleSpec
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

open class RangeFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterView {

    protected open lateinit var slider: MultiSlider
    protected open lateinit var valueText: TextView
    protected lateinit var semantics: FilterStrings

    protected open lateinit var sliderRange: IntRange

    protected open var displayTimezone: Boolean = false
    protected open lateinit var timezoneAbbreviation: String

    protected open val selectionSubject: PublishSubject<Any> = PublishSubject.create()

    override val selectionOutput: Observable<Any>
        get() = selectionSubject

    /**
     * Midnight in the system default zone at construction; formatMinutes counts minute offsets
     * from this instant.
     */
    protected open val today: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)

    @Suppress("unchecked_cast")
    override fun bind(
        title: String,
        semantics: FilterStrings,
        theme: FilterStyleSpec,
        sourceData: Any,
        stateData: Any?,
        config: ScheduleConfig
    ) {
        // Any other source data returns before inflation, leaving the view empty and its lateinit
        // fields unset.
        sliderRange = sourceData as? IntRange ?: return
        this.semantics = semantics

        // Inflate views
        LayoutInflater.from(context).inflate(AppLayouts.RANGE_FILTER, this, true)

        slider = findViewById(ViewIds.MS_FILTER)
        valueText = findViewById(ViewIds.TV_FILTER_VALUE)
        val titleText = findViewById<TextView?>(ViewIds.TV_FILTER_TITLE)

        if (titleText != null) {
            titleText.apply {
                this.text = title
                this.contentDescription = title
                this.setTextColor(theme.paddingStart)
                this.setBackgroundColor(theme.elevation)
            }
        }

        // Write to the UI
        slider = findViewById(ViewIds.MS_FILTER)
        slider.contentDescription = "Time Slider"
        slider.setMax(sliderRange.last)
        slider.setMin(sliderRange.first)

        visibility = if (config.isTemporalFilterEnabled()) {
            VISIBLE
        } else {
            GONE
        }

        // Example: with bounds 360..1320, thumbs at 360 and 900 emit 0..900, because only the
        // start sits on a slider end, while thumbs at 480 and 1320 emit 480..1440.
        slider.setOnThumbValueChangeListener { s, _, _, _ ->
            val current = IntRange(s.getThumb(0).value, s.getThumb(1).value)
            valueText.text = formatRange(
                current.first,
                current.last
            )

            // Thumbs at the slider ends select the whole day (0 to 1440 minutes)
            selectionSubject.onNext(
                IntRange(
                    current.first.takeIf { it != sliderRange.first } ?: 0,
                    current.last.takeIf { it != sliderRange.last } ?: 1440
                )
            )
        }

        valueText.setTextColor(theme.minHeight)

        slider.getThumb(0).setThumb(
            theme.getAllowanceDrawable(context)
        )

        slider.getThumb(1).setThumb(
            theme.getAllowanceDrawable(context)
        )

        slider.setTrackDrawable(theme.getBackgroundDrawable(context))
        slider.getThumb(1).setRange(theme.getUncheckedIconDrawable(context))
        slider.getThumb(0).setRange(theme.getBackgroundDrawable(context))

        slider.background = null

        // displayTimezone stays false until this point, so labels built earlier in bind do not
        // read the lateinit abbreviation, which is set just below.
        displayTimezone = config.isHybridTimeZoneDifferent()

        val now = ZonedDateTime.now(ZoneId.of(config.defaultTimeZone))
        timezoneAbbreviation = formatTimezone(now)
    }

    @Suppress("unchecked_cast")
    override fun setSelection(newValue: Any) {
        if (newValue !is IntRange) {
            return
        }

        // Clamping undoes the whole-day mapping from the listener: with bounds 360..1320, an
        // incoming 0..1440 puts the thumbs back at 360 and 1320.
        val start = Math.max(sliderRange.first, newValue.first)
        val end = Math.min(sliderRange.last, newValue.last)

        slider.getThumb(1).setValue(end)
        slider.getThumb(0).setValue(start)

        val formatted = formatRange(
            start,
            end
        )
        valueText.text = formatted
        valueText.contentDescription = formatted
    }

    // Whole-hour offsets are shortened, e.g. GMT+05:00 becomes GMT+5
    private fun formatTimezone(zonedDateTime: ZonedDateTime): String {
        // The zzz pattern gives a short zone name; a name without a colon, such as PST, has no
        // second token and comes back unchanged, as does an offset like GMT+05:30.
        val abbr = zonedDateTime.format(DateTimeFormatter.ofPattern("zzz"))
        val token = abbr.split(":")
        return if (token.getOrNull(1) == "00") {
            token[0].replace("0", "")
        } else {
            abbr
        }
    }

    protected open fun formatRange(start: Int, end: Int): Spanned {
        val format = semantics.getTemporalFilterSubtitle()
        val startFormatted = formatMinutes(start)
        val endFormatted = formatMinutes(end)
        val builder = SpannableStringBuilder(String.format(format, startFormatted, endFormatted))

        // Add tz info if necessary
        if (displayTimezone) {
            val timezoneString = String.format(semantics.getTemporalFilterTimezone(), timezoneAbbreviation)
            builder.append(SpannableString(timezoneString))
        }

        // Add color span
        val color = ContextCompat.getColor(context, ColorIds.FILTER_VALUE_ACCENT)
        val colorSpan = ForegroundColorSpan(color)
        // The span starts right after the start time and covers as many characters as the format's
        // fixed text, so it colors the separator only when the start argument comes first;
        // example: with format "%1$s to %2$s" and start "9:00", the empty-argument format gives "
        // to ", so indices 4 to 8 are colored.
        builder.setSpan(
            colorSpan,
            startFormatted.length,
            startFormatted.length + String.format(format, "", "").length,
            0
        )

        return builder
    }

    protected open fun formatMinutes(minutes: Int): String {
        // Example: 570 minutes is 9:30 on this view's day; the pattern follows the device's 12- or
        // 24-hour setting, giving forms such as 9:30 AM or 09:30.
        val time = today.plusMinutes(minutes.toLong())
        val timeFormat = DateFormat.getTimeFormat(context) as SimpleDateFormat
        return time.format(DateTimeFormatter.ofPattern(timeFormat.toPattern()))
    }

    override val view: View
        get() = this

    companion object

}
