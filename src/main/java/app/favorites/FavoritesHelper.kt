/*
 * Maps between short type codes and sync categories, and deletes synchronised favorite rows from
 * the user database. The configured list of short codes becomes a set of categories. When event
 * favorites are cleared under the active-only setting, the rows kept include sessions the user
 * holds that the schedule database marks as needing registration. Query and delete errors are
 * logged and swallowed, so callers get an empty set or no deletion rather than an exception.
 */
package app.favorites

import android.database.Cursor
import android.text.TextUtils

import config.FavoritesConfig
import app.sync.FavoriteSyncApi.SyncCategory
import app.util.AppLog
import app.util.CursorUtil

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

import org.json.JSONException

class FavoritesHelper(private val config: FavoritesConfig) {

    /**
     * Any code outside the four handled here gives null, and favTypes logs and skips such codes.
     */
    fun fromShortType(shortType: String): SyncCategory? {
        return when (shortType) {
            "a" -> SyncCategory.attendee
            "v" -> SyncCategory.venue
            "e" -> SyncCategory.event
            "et" -> SyncCategory.index
            else -> null
        }
    }

    /**
     * Rebuilt from config.syncTypes on every read. Duplicate codes collapse into one entry, and
     * unknown or unreadable entries are logged and skipped, so the codes "e", "x", "e" yield just
     * {event}.
     */
    val favTypes: Set<SyncCategory> get() {
        // extract favorite types
        val favTypes = HashSet<SyncCategory>()
        val typesArray = config.syncTypes
        for (i in 0 until typesArray.length()) {
            try {
                val shortCode = typesArray.getString(i)
                val type = fromShortType(shortCode)
                if (type != null) {
                    favTypes.add(type)
                } else {
                    AppLog.verbose("ProxyFavsHelper", "getFavTypes: unable to find favorite type for: $shortCode")
                }
            } catch (e: JSONException) {
                AppLog.verbose("ProxyFavsHelper", "getFavTypes: ${e.message}")
            }
        }
        return favTypes
    }

    /**
     * Identify registered sessions so as to ensure they don't get removed from favourites
     * on fav clear
     */
    fun getRegisteredSessions(userDb: SQLiteDatabase, scheduleDb: SQLiteDatabase, eventCode: String): Set<Long> {
        val squeryReq = "registration_requirement <> 0"
        var registered: MutableList<Long>
        var cursor: Cursor? = null
        var cursor2: Cursor? = null
        val registeredSet = HashSet<Long>()
        try {
            // Collects the serials of active favorites for this event code, with the code bound as
            // a query argument.
            cursor = userDb.query("EventFavorites", arrayOf("serial"), "pid = ? AND active <> 0", arrayOf(eventCode), null, null, null)
            registered = ArrayList()
            while (cursor.moveToNext()) {
                registered.add(cursor.getLong(0))
            }
            // Skipping the second query when there are no favorites avoids building an empty IN
            // list.
            if (registered.isNotEmpty()) {
                // List.toString gives "[12, 34]", so dropping the first and last characters leaves
                // "12, 34" for the IN clause.
                val registeredText = registered.toString()
                val serialList: String = registeredText.substring(1, registeredText.length - 1)
                cursor2 = scheduleDb.query("event", arrayOf("serial"), "$squeryReq AND serial IN ($serialList)", null, null, null, null)
                while (cursor2.moveToNext()) {
                    registeredSet.add(cursor2.getLong(0))
                }
            }
        } catch (e: SQLiteException) {
            AppLog.verbose("ProxyFavsHelper", "getRegisteredSessions: ${e.message}")
        } catch (e: IllegalStateException) {
            AppLog.verbose("ProxyFavsHelper", "getRegisteredSessions: ${e.message}")
        } finally {
            // Either cursor may still be null here if an earlier step threw.
            CursorUtil.closeQuietly(cursor)
            CursorUtil.closeQuietly(cursor2)
        }
        return registeredSet
    }

    /**
     * Inverse of fromShortType for the four handled categories.
     */
    fun toShortType(favType: SyncCategory): String? {
        return when (favType) {
            SyncCategory.event -> "e"
            SyncCategory.index -> "et"
            SyncCategory.venue -> "v"
            SyncCategory.attendee -> "a"
            else -> null
        }
    }

    /**
     * Deletes only rows with synchronised_ext = 1 and keeps every excluded serial. For exclude {5,
     * 9} the clause becomes "serial NOT IN (5,9) AND synchronised_ext = 1" (serials in set order).
     * With nothing to keep, it is just "synchronised_ext = 1".
     */
    fun clearFavorites(favType: SyncCategory, userDb: SQLiteDatabase, scheduleDb: SQLiteDatabase, eventCode: String, exclude: Set<Long>) {
        val whereList = HashSet<Long>()
        if (exclude.isNotEmpty()) {
            whereList.addAll(exclude)
        }
        // Registered sessions are protected only for the event category, and only when the config
        // keeps active favorites only.
        if (favType == SyncCategory.event) {
            if (config.isActiveFavoritesOnly) {
                whereList.addAll(getRegisteredSessions(userDb, scheduleDb, eventCode))
            }
        }
        var table: String
        table = if (whereList.isEmpty()) {
            ""
        } else {
            // beginning inclusive and
            "serial NOT IN (${TextUtils.join(",", whereList)}) AND "
        }
        table += "synchronised_ext = 1"
        var tablename: String
        // now finish building table name
        tablename = when (favType) {
            SyncCategory.event -> "EventFavorites"
            SyncCategory.index -> "IndexFavorites"
            SyncCategory.venue -> "VenueFavorites"
            SyncCategory.attendee -> "AttendeeFavorites"
            else -> {
                AppLog.verbose("ProxyFavsHelper", "Unable to determine type $favType during fave clearing. Aborting.")
                return
            }
        }
        // now execute deletion
        try {
            // Errors from the delete are logged and not rethrown.
            userDb.delete(tablename, table, null)
        } catch (e: SQLiteException) {
            AppLog.verbose("ProxyFavsHelper", "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: ${e.message}")
        } catch (e: IllegalStateException) {
            AppLog.verbose("ProxyFavsHelper", "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: ${e.message}")
        }
    }

    /**
     * Checks whether favorite syncing is enabled in the config
     */
    val isSyncFavoritesEnabled: Boolean
        get() {
            return config.syncFavoritesWithEB()
        }

    companion object

}
