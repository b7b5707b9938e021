/*
 * Converts a LinkedIn V2 profile JSON object into a Person by reading the id, picking one
 * localized string for each name field and collecting profile picture identifiers. deserialize
 * drives the steps: getLocalizedName chooses a name by the profile's preferred locale, and
 * getProfilePictureIdentifiers parses each display image element through parseDigitalMediaAsset,
 * keeps only public square images and sorts them largest first. The first identifier in that list
 * becomes the single picture URL, and the whole list becomes the picture URL list.
 */
package com.pritelor.integration.linkedin.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import app.linkedin3.LinkedInList
import app.linkedin3.Person

/**
 * Transform LinkedIn V2 person json to Person object.
 */
class PersonV2Deserializer : JsonDeserializer<Person> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Person {
        val jsonObject = json.asJsonObject

        // The id is required, because a missing "id" member makes this call throw.
        val id = jsonObject["id"].asString
        val firstName = jsonObject.getLocalizedName("firstName")
        val lastName = jsonObject.getLocalizedName("lastName")
        val pictureIdentifiers = getProfilePictureIdentifiers(
            jsonObject.getAsJsonObject("profilePicture")
        )
        // Because the list is sorted by width descending, this is the largest square public image,
        // or null when there is no picture data or nothing passed the filters.
        val pictureUrl = pictureIdentifiers?.firstOrNull()
        val pictureUrls = LinkedInList(pictureIdentifiers)

        return Person(
            id = id,
            firstName = firstName,
            lastName = lastName,
            pictureUrl = pictureUrl,
            pictureUrls = pictureUrls
        )
    }

    /**
     * Returns null when the field is absent, and falls back to the first key of the "localized"
     * object when there is no preferredLocale.
     */
    private fun JsonObject.getLocalizedName(field: String): String? {
        val localizedObject = getAsJsonObject(field) ?: return null
        val localizationObject = localizedObject.getAsJsonObject("localized")
        val preferredLocale = localizedObject.getAsJsonObject("preferredLocale")
        val localizationKeys = localizationObject.keySet()
        val firstKey = localizationKeys.firstOrNull()

        // Without an exact locale match, prefer keys starting with the language
        // that also contain the full locale, then any key starting with the language.
        return when (preferredLocale) {
            null -> firstKey?.let { localizationObject[it].asString }
            else -> {
                val country = preferredLocale["country"]?.asString
                // The language is required here, while the country is optional and only widens the
                // locale key.
                val language = preferredLocale["language"].asString
                val locale = when (country) {
                    null -> language
                    else -> "${language}_$country"
                }

                // For example, with language "en" and country "US" the key is "en_US", and with
                // keys "de_DE" and "en_GB" there is no exact match and no key containing "en_US",
                // so "en_GB" is chosen.
                localizationObject[locale]?.asString ?: run {
                    localizationKeys
                        .filter { it.startsWith(language) }
                        .filter { it.contains(locale) }
                        .firstOrNull() ?: localizationKeys
                        .filter { it.startsWith(language) }
                        .firstOrNull() ?: firstKey
                }?.let { localizationObject[it].asString }
            }
        }
    }

    /**
     * Returns null when profilePicture, its "displayImage~" object or its "elements" array is
     * absent, and an empty list when no element survives the filters.
     */
    private fun getProfilePictureIdentifiers(
        profilePicture: JsonObject?
    ): List<String>? {
        val displayImageObject = profilePicture?.getAsJsonObject(
            "displayImage~"
        ) ?: return null

        return displayImageObject.getAsJsonArray("elements")
            ?.map { it.asJsonObject }
            ?.mapNotNull { parseDigitalMediaAsset(it) }
            ?.filter { it.authorization == "PUBLIC" }
            ?.filter { it.width == it.height }
            ?.sortedByDescending { it.width }
            ?.map { it.identifier }
    }

    /**
     * Returns null when "data" or "identifiers" is missing, and uses only the first identifier,
     * while the authorization method, still image and display size fields must be present or the
     * call throws.
     */
    private fun parseDigitalMediaAsset(jsonObject: JsonObject): DigitalMediaAsset? {
        val dataObject = jsonObject.getAsJsonObject("data") ?: return null
        val identifiersArray = jsonObject.getAsJsonArray("identifiers") ?: return null
        val firstIdentifierData = identifiersArray.first().asJsonObject["identifier"]

        val identifier = firstIdentifierData?.asString ?: return null
        val authorization = jsonObject["authorizationMethod"].asString
        val stillImageData = dataObject.getAsJsonObject(
            "com.linkedin.digitalmedia.mediaartifact.StillImage"
        )
        val mediaType = stillImageData["mediaType"].asString
        val displaySizeObject = stillImageData.getAsJsonObject("displaySize")
        // Width and height decide both the square check and the sort order in
        // getProfilePictureIdentifiers.
        val width = displaySizeObject["width"].asInt
        val height = displaySizeObject["height"].asInt

        return DigitalMediaAsset(
            identifier, authorization, mediaType, width, height
        )
    }

    private data class DigitalMediaAsset(
        val identifier: String,
        val authorization: String,
        val mediaType: String,
        val width: Int,
        val height: Int,
    )
}
