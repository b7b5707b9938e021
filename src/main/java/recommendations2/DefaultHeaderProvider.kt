/*
 * Maps a recommendation type to a banner header taken from a JSON config object. A built-in
 * mapping is passed as the default, and it lists three types, all hidden, with empty text and
 * image. The instructions title comes from a semantics key, with a string resource as fallback.
 */
package recommendations2

import app.recommendations.R
import app.res2.ClassNameHelper
import app.res2.requireString
import app.text.collapseNewlines
import match.viewmodel.BannerHeaderViewModel
import org.json.JSONException
import org.json.JSONObject

class DefaultHeaderProvider : HeaderProvider {
    override val instructionsTitle: String
        get() = requireString("SEMANTICS_matches_instructions_title", R.string.instructions_title)

    override fun getHeader(type: String?): match.viewmodel.BannerHeaderViewModel? {
        // A null type always yields no header.
        if (type == null) {
            return null
        }
        // The default mapping is rebuilt on every call. If parsing throws, an empty object is
        // used, and then no type has a default entry.
        val defValue = try {
            JSONObject(
                ("\n                {\n" +
                        "                    \"e\": {\n" +
                        "                        \"image_url\": \"\",\n" +
                        "                        \"header_text\": \"\",\n" +
                        "                        \"hidden\": true\n" +
                        "                    },\n" +
                        "                    \"et_exhibitor\": {\n" +
                        "                        \"image_url\": \"\",\n" +
                        "                        \"header_text\": \"\",\n" +
                        "                        \"hidden\": true\n" +
                        "                    },\n" +
                        "                    \"et_demo\": {\n" +
                        "                        \"image_url\": \"\",\n" +
                        "                        \"header_text\": \"\",\n" +
                        "                        \"hidden\": true\n" +
                        "                    }\n" +
                        "                }\n" +
                        "            ").collapseNewlines()
            )
        } catch (e: JSONException) {
            JSONObject()
        }
        // optJSONObject gives null when the type is absent from the mapping or does not hold an
        // object, and the method then returns null.
        val `object` = ClassNameHelper.getJsonObjectOrDefault("CONFIG_recommendation_header_mapping", defValue).optJSONObject(type)

        if (`object` != null) {
            val imageUrl = `object`.optString("image_url")
            val headerText = `object`.optString("header_text")
            // Missing text fields read as empty strings, and a missing hidden flag reads as false.
            // For example, "et_demo" under the default mapping yields empty text, an empty URL and
            // hidden true.
            val hidden = `object`.optBoolean("hidden", false)
            // Argument order is header text, then image URL, then the hidden flag.
            return BannerHeaderViewModel(
                headerText,
                imageUrl,
                hidden
            )
        }

        return null
    }
}
