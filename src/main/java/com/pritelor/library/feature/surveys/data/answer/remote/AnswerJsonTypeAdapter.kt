/*
 * Converts survey answers to and from JSON for Gson in the shape {"id": surveyItemId, "answer":
 * {"id": answerId, "values": value}}. serialize always writes that shape. deserialize reads it
 * back and picks a concrete answer class by the JSON kind of "values". A JSON array gives
 * ArrayAnswer, a number gives NumberAnswer, any other primitive gives StringAnswer, and null or an
 * unexpected shape gives null.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey.StringAnswer
import app.survey.Answer as SurveyAnswer
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.Serializable
import java.lang.reflect.Type

class AnswerJsonTypeAdapter :
    JsonSerializer<SurveyAnswer<*>>,
    JsonDeserializer<SurveyAnswer<*>> {

    /**
     * The same "id" key is used at both levels: the outer one for the survey item, the inner one
     * for the answer.
     */
    private val idKey = "id"
    private val answerKey = "answer"
    private val valuesKey = "values"

    /**
     * Each element is read with asString, so [1, "b"] becomes the list ["1", "b"].
     */
    private fun parseListAnswer(surveyId: String, id: String, value: JsonArray): ArrayAnswer {
        val array = value.asJsonArray.map { it.asString }
        return ArrayAnswer(surveyId, id, array)
    }

    private fun parsePrimitiveAnswer(
        surveyId: String,
        id: String,
        value: JsonPrimitive
    ): SurveyAnswer<out Serializable> {
        // The number is read with asInt. A value of "5" in quotes is a string primitive and so
        // becomes a StringAnswer.
        return if (value.isNumber) NumberAnswer(surveyId, id, value.asInt) else StringAnswer(
            surveyId,
            id,
            value.asString
        )
    }

    override fun serialize(
        src: SurveyAnswer<*>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val answerObj = JsonObject()
        answerObj.addProperty(idKey, src.surveyItemId)
        val innerObject = JsonObject()
        // Delegating to the context lets Gson render the answer id and value by their own types;
        // for example, a list value becomes a JSON array.
        innerObject.add(idKey, context.serialize(src.answerId))
        innerObject.add(valuesKey, context.serialize(src.value))
        answerObj.add(answerKey, innerObject)
        return answerObj
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): SurveyAnswer<*>? {
        // Anything that is not an object, and the empty object {}, yield null rather than an
        // answer.
        if (json !is JsonObject) return null
        if (json.size() <= 0) return null

        val surveyId = json.get(idKey).asString


        val answerJson = json.get(answerKey)

        // If "answer" is absent or not an object, the method falls through and returns null.
        if (answerJson is JsonObject) {
            val id = answerJson.get(idKey).asString
            val value = answerJson.get(valuesKey)

            if (value is JsonArray) return parseListAnswer(surveyId, id, value)
            if (value is JsonPrimitive) return parsePrimitiveAnswer(
                surveyId,
                id,
                value
            )
            if (value is JsonNull) return null
        }

        return null
    }


}
