/*
 * Converts stored RawSurveyItem rows to typed question items and back. On the read side,
 * toSurveyItem accepts only rows whose type is "question" and hands them to parseItem, which picks
 * a parser by questionType. Each parser decodes the row's JSON options or parameters with gson and
 * returns null when the needed JSON field is null. On the write side, toRecord picks a record
 * builder by the item's runtime class and writes options through the same listType, or writes
 * rating parameters under the same companion keys, so a written record reads back into an equal
 * kind of item.
 */
package app.survey2

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Maps [RawSurveyItem] to a [SurveyItem] and vice versa.
 */
open class SurveyItemMapper(
    private val gson: Gson = Gson()
) {

    /**
     * Type of the [SurveyItemOption] list, so that gson can convert the stored options
     * back to [SurveyItemOption]. Without it, it just replaces
     * the original object to LinkedTreeMap.
     */
    private val listType = object : TypeToken<List<SurveyItemOption>>() {}.type

    /**
     * Maps [RawSurveyItem] to a [SurveyItem].
     */
    open fun toSurveyItem(item: RawSurveyItem): SurveyItem? =
        if (item.type == TYPE_QUESTION) {
            // parseItem can still return null for an unknown questionType, so a question row may
            // also map to null here.
            parseItem(item)
        } else {
            null
        }

    /**
     * Malformed options JSON makes gson throw JsonSyntaxException, which reaches the caller
     * uncaught; only a null options column gives null.
     */
    @Throws(JsonSyntaxException::class)
    protected fun parseMultiSelect(item: RawSurveyItem): QuestionItem? {
        return if (item.options == null) {
            null
        } else {
            // The cast is unchecked, but listType makes gson build SurveyItemOption elements
            // rather than maps.
            val options = (gson.fromJson(item.options, listType) as List<SurveyItemOption>)
            MultiSelectQuestionItem(
                item.id,
                item.title,
                item.externalId,
                item.active,
                options.filter { it.id != null }
            )
        }
    }

    /**
     * position is stored as given, so the caller decides the order in which items are stored.
     */
    protected fun toMultiSelectRecord(position: Int, surveyId: String, surveyItem: MultiSelectQuestionItem) =
        RawSurveyItem(
            id = surveyItem.id,
            title = surveyItem.title,
            type = TYPE_QUESTION,
            questionType = TYPE_MULTI_SELECT,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = gson.toJson(surveyItem.options, listType),
            parameters = null
        )

    /**
     * questionType is compared with ==, so a null or unrecognised questionType falls through to
     * else and gives null.
     */
    protected fun parseItem(item: RawSurveyItem): QuestionItem? =
        when {
            item.questionType == TYPE_TEXT -> TextQuestionItem(
                item.id,
                item.title,
                item.externalId,
                item.active
            )
            item.questionType == TYPE_SINGLE_SELECT -> parseSingleSelect(item)
            item.questionType == TYPE_MULTI_SELECT -> parseMultiSelect(item)
            item.questionType == TYPE_RATING -> parseRating(item)
            item.questionType == TYPE_BOOLEAN -> parseBoolean(item)
            else -> null
        }

    /**
     * Returns null when parameters is null, or when the decoded min or max object is absent.
     * Otherwise value and text are read from each object, while default and increment are passed
     * through as decoded. For example,
     * {"min":{"value":1,"text":"Bad"},"max":{"value":5,"text":"Good"}} gives minValue 1, minText
     * "Bad", maxValue 5 and maxText "Good".
     */
    @Throws(JsonSyntaxException::class)
    protected fun parseRating(item: RawSurveyItem): QuestionItem? {
        return if (item.parameters == null) {
            null
        } else {
            val param = (gson.fromJson(item.parameters, SurveyItemParameters::class.java))
            val min = param.min
            val max = param.max
            val defaultValue = param.default
            val increment = param.increment
            if (min == null || max == null) {
                null
            } else {
                RatingQuestionItem(
                    id = item.id,
                    title = item.title,
                    externalId = item.externalId,
                    active = item.active,
                    minValue = min[KEY_VALUE].asInt,
                    minText = min[KEY_TEXT].asString,
                    maxValue = max[KEY_VALUE].asInt,
                    maxText = max[KEY_TEXT].asString,
                    default = defaultValue,
                    increment = increment
                )
            }
        }
    }

    /**
     * Builds the same parameters shape that parseRating reads: nested min and max objects holding
     * text and value, with default and increment at the top level.
     */
    protected fun toRatingRecord(position: Int, surveyId: String, surveyItem: RatingQuestionItem): RawSurveyItem {
        val min = JsonObject().apply {
            addProperty(KEY_TEXT, surveyItem.minText)
            addProperty(KEY_VALUE, surveyItem.minValue)
        }

        val max = JsonObject().apply {
            addProperty(KEY_TEXT, surveyItem.maxText)
            addProperty(KEY_VALUE, surveyItem.maxValue)
        }

        val param = JsonObject().apply {
            add(KEY_MIN, min)
            add(KEY_MAX, max)
            addProperty(KEY_DEFAULT, surveyItem.default)
            addProperty(KEY_INCREMENT, surveyItem.increment)

        }

        // Rating rows keep all their data in parameters, so options stays null and parseRating
        // never looks at it.
        return RawSurveyItem(
            id = surveyItem.id,
            title = surveyItem.title,
            type = TYPE_QUESTION,
            questionType = TYPE_RATING,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = null,
            parameters = gson.toJson(param)
        )
    }

    /**
     * Works like parseMultiSelect, including the null-options result, the thrown
     * JsonSyntaxException on bad JSON and the dropping of options without an id.
     */
    @Throws(JsonSyntaxException::class)
    protected fun parseSingleSelect(item: RawSurveyItem): QuestionItem? {
        return if (item.options == null) {
            null
        } else {
            val options = (gson.fromJson(item.options, listType) as List<SurveyItemOption>)
            SingleSelectQuestionItem(
                item.id,
                item.title,
                item.externalId,
                item.active,
                options.filter { it.id != null }
            )
        }
    }

    /**
     * Options are written with listType, the same type parseSingleSelect reads them back with.
     */
    protected fun toSingleSelectRecord(position: Int, surveyId: String, surveyItem: SingleSelectQuestionItem) =
        RawSurveyItem(
            id = surveyItem.id,
            title = surveyItem.title,
            type = TYPE_QUESTION,
            questionType = TYPE_SINGLE_SELECT,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = gson.toJson(surveyItem.options, listType),
            parameters = null
        )

    /**
     * Text items have no options or parameters, so parseItem rebuilds them from the plain columns
     * alone.
     */
    protected fun toTextRecord(position: Int, surveyId: String, surveyItem: TextQuestionItem) = RawSurveyItem(
        id = surveyItem.id,
        title = surveyItem.title,
        type = TYPE_QUESTION,
        questionType = TYPE_TEXT,
        active = surveyItem.active,
        position = position,
        externalId = surveyItem.externalId,
        surveyId = surveyId,
        options = null,
        parameters = null
    )

    /**
     * Chooses a builder by the runtime class of surveyItem; any other SurveyItem implementation
     * gives null instead of a record.
     */
    open fun toRecord(position: Int, surveyId: String, surveyItem: SurveyItem): RawSurveyItem? = when {
        surveyItem is TextQuestionItem -> toTextRecord(position, surveyId, surveyItem)
        surveyItem is SingleSelectQuestionItem -> toSingleSelectRecord(
            position,
            surveyId,
            surveyItem
        )
        surveyItem is MultiSelectQuestionItem -> toMultiSelectRecord(
            position,
            surveyId,
            surveyItem
        )
        surveyItem is RatingQuestionItem -> toRatingRecord(position, surveyId, surveyItem)
        // A TrueFalseQuestionItem is stored under questionType "boolean", which is the value
        // parseItem routes to parseBoolean.
        surveyItem is TrueFalseQuestionItem -> toBooleanRecord(position, surveyId, surveyItem)
        else -> null
    }

    /**
     * Returns a TrueFalseQuestionItem whose options also lose any entry with a null id. Malformed
     * options JSON throws JsonSyntaxException.
     */
    @Throws(JsonSyntaxException::class)
    protected fun parseBoolean(item: RawSurveyItem): QuestionItem? =
        run {
            item.options ?: return@run null
            // Like the single and multi select parsers, a boolean item whose options are null
            // maps to null instead of reaching fromJson.
            val options = (gson.fromJson(item.options, listType) as List<SurveyItemOption>)
            TrueFalseQuestionItem(
                item.id,
                item.title,
                item.externalId,
                item.active,
                options.filter { it.id != null }
            )
        }


    /**
     * Options are written with listType so that parseBoolean can decode them back.
     */
    protected fun toBooleanRecord(position: Int, surveyId: String, surveyItem: TrueFalseQuestionItem) =
        RawSurveyItem(
            id = surveyItem.id,
            title = surveyItem.title,
            type = TYPE_QUESTION,
            questionType = TYPE_BOOLEAN,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = gson.toJson(surveyItem.options, listType),
            parameters = null
        )

    /**
     * The TYPE_ values are matched against the type and questionType columns. The KEY_ values name
     * the JSON fields inside rating parameters. KEY_TEXT and TYPE_TEXT hold the same string but
     * are used in separate places, so changing one does not affect the other.
     */
    companion object {
        private const val TYPE_QUESTION = "question"

        private const val TYPE_TEXT = "text"

        private const val TYPE_SINGLE_SELECT = "single_select"

        private const val TYPE_MULTI_SELECT = "multi_select"

        private const val TYPE_RATING = "rating"

        private const val TYPE_BOOLEAN = "boolean"

        private const val KEY_VALUE = "value"

        private const val KEY_TEXT = "text"

        private const val KEY_MIN = "min"

        private const val KEY_MAX = "max"

        private const val KEY_DEFAULT = "default"

        private const val KEY_INCREMENT = "increment"
    }
}
