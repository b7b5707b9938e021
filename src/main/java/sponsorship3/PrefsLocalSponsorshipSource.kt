/*
 * Stores sponsorship data as one JSON string in the provider's alternate store, reading and
 * writing it on the IO dispatcher. get falls back to an empty SponsorshipData when the key is
 * absent, holds a value that raises ClassCastException, or holds JSON that Gson cannot parse, and
 * it logs the last two cases. set overwrites the whole stored value each time.
 */
package sponsorship3

import app.sponsorship2.SponsorshipData
import app.util.AppLog
import com.pritelor.core.model.StoreProvider
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class PrefsLocalSponsorshipSource(
    protected open val preferenceHelper: StoreProvider = StoreProvider()
) : SponsorshipSource {

    /**
     * set and get share this instance, so fields are written and read with the same snake_case
     * names; otherwise stored fields would not map back.
     */
    protected val gson: Gson =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    override suspend fun get(): SponsorshipData = withContext(Dispatchers.IO) {
        val key = PREFS_KEY
        // A value of the wrong type is handled the same way as a missing key, and the caller gets
        // defaults instead of an exception.
        val jsonString: String? = try {
            preferenceHelper.getAlternateStore().getString(key, null)
        } catch (ex: ClassCastException) {
            AppLog.errorWithThrowable(
                TAG, "Could not retrieve $key from preferences. Returning empty data.",
                ex
            )
            null
        }
        val sponsorshipData = if (jsonString != null) {
            try {
                gson.fromJson(jsonString, SponsorshipData::class.java)
            } catch (ex: JsonParseException) {
                AppLog.errorWithThrowable(
                    TAG, "Could not deserialize value of $jsonString after retrieving $key" +
                            " from preferences. Returning empty data", ex
                )
                null
            }
        } else null

        // This also covers Gson returning null, for example when the stored string is empty.
        return@withContext sponsorshipData ?: SponsorshipData()
    }

    override suspend fun set(sponsorshipData: SponsorshipData) {
        withContext(Dispatchers.IO) {
            val jsonString = gson.toJson(sponsorshipData)
            preferenceHelper.getAlternateStore().putString(PREFS_KEY, jsonString)
        }
    }

    companion object {
        private const val TAG = "PrefsLocalSponsorshipSource"
        private const val PREFS_KEY = "com.pritelor.library.feature.sponsorship.data.local.SponsorshipData"
    }
}
