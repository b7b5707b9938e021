/*
 * Loads venues from the content database and merges in favorite flags from the user database,
 * wrapping each operation in a lazy RxJava Single. For a region, queryVenuesInMapRegion builds the
 * list and queryFavoriteVenueSerials collects direct favorites. When AppConfig enables
 * fallthrough, queryEventVenueRefs and queryFavoriteIndexes adjust that set through linked event
 * types. Failures the code checks for are emitted through onSuccess as an Error variant, so
 * subscribers branch on the result type.
 */
package venue.data

import android.database.SQLException

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

import app.config.AppConfig
import app.engagement.UserDatabaseManager
import app.util.SqlQuery
import app.venuemap.MapRegionDTO
import venuemap.VenueDTO
import app.venuemap.VenueSerialDTO
import com.selbero.azimov.model.DatabaseAccess
import com.selbero.azimov.model.Venue
import navigation.VenueListResult

class VenueDataSourceImpl : VenueDataSource {

    // Query the events table for linked venues
    private fun queryEventVenueRefs(venues: List<VenueItem>): Map<String, String> {
        // Maps each event_type serial to its venue_ref. The IN list is built from the venues' ids,
        // so several events may point at one venue.
        val eventColumns = arrayOf("event_type.serial as _id", "venue_ref")
        val query = SqlQuery.Builder()
            .table("event_type")
            .columns(*eventColumns)
            .appendRaw("venue_ref IN (${venues.asSequence().map(VenueItem::id).joinToString(",")})")
            .build()
        return DatabaseAccess.getDatabaseWrapper()?.rawQueryFrom(query)?.use { cursor ->
            val eventVenueRefs = LinkedHashMap<String, String>()
            while (cursor.moveToNext()) {
                // Columns are read by their position in the projection array, so this is index 0
                // and the next read is index 1. The integer serial is turned back into a string.
                val eventId = cursor.getInt(eventColumns.indexOf(eventColumns[0])).toString()
                val venueSerial: String = cursor.getString(eventColumns.indexOf(eventColumns[1]))
                // LinkedHashMap keeps the cursor's row order, which later decides which event wins
                // when two events share a venue.
                eventVenueRefs[eventId] = venueSerial
            }
            eventVenueRefs
        } ?: emptyMap()
    }

    // Query which of the given venues are marked as favorites
    private fun queryFavoriteVenueSerials(venues: List<VenueItem>): List<String> {
        val columns = arrayOf("serial")
        val query = SqlQuery.Builder()
            .table("VenueFavorites")
            .columns(*columns)
            .appendRaw("active>=1 AND serial IN (${venues.asSequence().map(VenueItem::id).joinToString(",")})")
            .build()
        // Favorites are read from the user database, not the venue data wrapper, and only rows
        // with active of 1 or more count.
        return UserDatabaseManager.getInstance().database.rawQuery(query.sql, null)?.use { cursor ->
            val favoriteSerials = mutableListOf<String>()
            while (cursor.moveToNext()) {
                // Converting to a string lets these serials compare equal to VenueItem.id values.
                favoriteSerials.add(cursor.getInt(columns.indexOf(columns[0])).toString())
            }
            favoriteSerials
        } ?: emptyList()
    }

    // This query will use the IndexFavorites table to find out what types
    // are favorites
    private fun queryFavoriteIndexes(eventVenueRefs: Map<String, String>): Map<String, Boolean> {
        val columns = arrayOf("serial")
        val query = SqlQuery.Builder()
            .table("IndexFavorites")
            .columns(*columns)
            .appendRaw("active>=1 AND serial IN (${eventVenueRefs.asSequence().map { it.key }.joinToString(",")})")
            .build()
        // The IN list here holds the event serials, the map's keys, not venue ids.
        val favoriteIndexSerials = UserDatabaseManager.getInstance().database.rawQuery(query.sql, null)?.use { cursor ->
            val serials = mutableListOf<String>()
            while (cursor.moveToNext()) {
                serials.add(cursor.getInt(columns.indexOf(columns[0])).toString())
            }
            serials
        } ?: emptyList()
        // Re-keys the result by venue_ref. When two events share a venue, the later entry
        // overwrites the earlier one. For example, {"7"->"3", "8"->"3"} with only 7 favorited
        // gives {"3"->false}.
        return eventVenueRefs.entries.associate {
            Pair(
                it.value,
                it.key in favoriteIndexSerials
            )
        }
    }

    /**
     * Resolves the original serial to an internal id. A result of -1 is treated as no match and
     * emitted as an Error result rather than through onError.
     */
    private fun lookupVenueByOriginalSerial(venueDTO: VenueDTO, result: SingleEmitter<VenueResult>) {
        val venueInternalId = Venue.lookupSerial(venueDTO.originalSerial)
        if (venueInternalId == -1L) {
            return result.onSuccess(
                VenueResult.Error(
                    IllegalArgumentException(
                        "A venue does not exist with the given original_serial"
                    )
                )
            )
        }
        val venue = Venue(venueInternalId)
        venue.name()
        result.onSuccess(VenueResult.Success(venue))
    }

    /**
     * A null original serial is taken as the sign that no valid venue exists for this serial.
     */
    private fun lookupVenueBySerial(venueSerialDTO: VenueSerialDTO, result: SingleEmitter<VenueResult>) {
        val venue = Venue(venueSerialDTO.serial)
        if (venue.getOriginalSerial() == null) {
            return result.onSuccess(
                VenueResult.Error(
                    IllegalArgumentException(
                        "A valid venue does not exist with the given serial"
                    )
                )
            )
        }
        result.onSuccess(VenueResult.Success(venue))
    }

    /**
     * Returns the region's venues sorted by name, with favorite set to false.
     * loadVenuesForMapRegion fills in the real flag afterwards.
     */
    private fun queryVenuesInMapRegion(mapRegionDTO: MapRegionDTO): List<VenueItem> {
        val columns = arrayOf(
            "venue.serial as _id",
            "venue.original_serial",
            "venue.name",
            "venue.subtitle",
            "venue.picture_url"
        )
        // The filter tests a column of the joined link table, so venues without a link to this
        // region drop out.
        val query = SqlQuery.Builder()
            .table(
                "venue LEFT JOIN venue_map_region_links ON venue.serial = venue_map_region_links.venue"
            )
            .columns(*columns)
            .appendRaw("venue_map_region_links.map_region = ${mapRegionDTO.id}")
            .orderBy("venue.name")
            .build()
        return DatabaseAccess.getDatabaseWrapper()?.rawQueryFrom(query)?.use { cursor ->
            val venues = mutableListOf<VenueItem>()
            val idIndex = columns.indexOf(columns[0])
            val originalSerialIndex = columns.indexOf(columns[1])
            val titleIndex = columns.indexOf(columns[2])
            val subtitleIndex = columns.indexOf(columns[3])
            val pictureUrlIndex = columns.indexOf(columns[4])
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex).toString()
                // Venues without an original serial are skipped
                if (!cursor.isNull(originalSerialIndex)) {
                    val originalSerial: String = cursor.getString(originalSerialIndex)
                    // Missing names and subtitles become empty strings so the non-null VenueItem
                    // fields hold, while a missing picture stays null.
                    val title: String = if (!cursor.isNull(titleIndex)) {
                        cursor.getString(titleIndex)
                    } else {
                        ""
                    }
                    val subtitle: String = if (!cursor.isNull(subtitleIndex)) {
                        cursor.getString(subtitleIndex)
                    } else {
                        ""
                    }
                    val pictureUrl = if (!cursor.isNull(pictureUrlIndex)) {
                        cursor.getString(pictureUrlIndex)
                    } else {
                        null
                    }
                    venues.add(
                        VenueItem(
                            id,
                            originalSerial,
                            title,
                            subtitle,
                            pictureUrl,
                            false
                        )
                    )
                }
            }
            venues
        } ?: emptyList()
    }

    /**
     * Runs the queries in order, since the favorite lookups need the venue ids. An SQLException
     * becomes an Error result. Other exceptions escape into Single.create, which passes them to
     * onError.
     */
    private fun loadVenuesForMapRegion(mapRegionDTO: MapRegionDTO, results: SingleEmitter<VenueListResult>) {
        try {
            val venues = queryVenuesInMapRegion(mapRegionDTO)
            val favoriteVenueSerials = queryFavoriteVenueSerials(venues).toMutableSet()

            if (AppConfig.isVenueFallthroughToEventType()) {
                val eventVenueRefs = queryEventVenueRefs(venues)
                val favoriteIndexes = queryFavoriteIndexes(eventVenueRefs)
                // Adding comes before removing. A key listed as false can therefore never stay in
                // the set.
                favoriteVenueSerials += favoriteIndexes.asSequence().filter { it.value }.map { it.key }
                // For example, venue 3 favorited directly but mapped to false ends up not a
                // favorite, while venue 5 absent from VenueFavorites but mapped to true becomes
                // one.
                favoriteVenueSerials -= favoriteIndexes.asSequence().filter { !it.value }.map { it.key }
            }
            // copy keeps every other field, and the list keeps the region query's name order.
            val favoriteVenues = venues.map { it.copy(favorite = it.id in favoriteVenueSerials) }
            results.onSuccess(VenueListResult.Success(favoriteVenues))
        } catch (ex: SQLException) {
            results.onSuccess(VenueListResult.Error(ex))
        }
    }

    /**
     * Single.create defers the database work until subscription and repeats it for each
     * subscriber, on the subscribing thread.
     */
    override fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResult> =
        Single.create { result -> loadVenuesForMapRegion(mapRegionDTO, result) }

    override fun getVenueByOriginalSerial(venueDTO: VenueDTO): Single<VenueResult> =
        Single.create { result -> lookupVenueByOriginalSerial(venueDTO, result) }

    override fun getVenueBySerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult> = Single.create { result -> lookupVenueBySerial(venueSerialDTO, result) }
}
