/*
 * Builds the JSON body for publishing a share of an article link from a ShareUrl. The body holds
 * the author, a fixed PUBLISHED lifecycle state, share content with a single ARTICLE media entry
 * marked READY that carries the URL, title and description, and a visibility taken from the enum
 * constant's name. createTextObject wraps each free text value as an object with one "text"
 * member, and this is used for the commentary, the description and the title.
 */
package com.pritelor.integration.linkedin.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import app.linkedin3.ShareUrl

class ShareV2Serializer : JsonSerializer<ShareUrl> {
    override fun serialize(
        src: ShareUrl, typeOfSrc: Type, context: JsonSerializationContext
    ): JsonElement {
        val root = JsonObject().apply {
            addProperty("author", src.author)
            addProperty("lifecycleState", "PUBLISHED")
            add(
                "specificContent",
                JsonObject().apply {
                    add(
                        "com.linkedin.ugc.ShareContent",
                        JsonObject().apply {
                            add(
                                "shareCommentary",
                                createTextObject(src.shareCommentary)
                            )
                            // The ARTICLE category goes with the single media entry below, which
                            // holds the link's URL, title and description.
                            addProperty("shareMediaCategory", "ARTICLE")
                            add(
                                "media",
                                JsonArray().apply {
                                    // Exactly one media element is ever added, so each share
                                    // carries one link.
                                    add(
                                        JsonObject().apply {
                                            addProperty("status", "READY")
                                            add(
                                                "description",
                                                createTextObject(src.mediaDescription)
                                            )
                                            addProperty("originalUrl", src.mediaUrl)
                                            add("title", createTextObject(src.mediaTitle))
                                        }
                                    )
                                }
                            )
                        }
                    )
                }
            )
            add(
                "visibility",
                JsonObject().apply {
                    // The value is the enum constant's declared name, written as is, so renaming a
                    // constant changes the JSON that is sent.
                    addProperty("com.linkedin.ugc.MemberNetworkVisibility", src.visibility.name)
                }
            )
        }
        return root
    }

    /**
     * Used for all three text fields so they share the same wrapped shape.
     */
    private fun createTextObject(value: String): JsonObject {
        return JsonObject().apply {
            addProperty("text", value)
        }
    }
}
