/*
 * Loads one map region row from the local SQLite database by serial and delivers it as an RxJava
 * Single. On subscription, emitMapRegion takes the lock on the shared columns list. Under that
 * lock, queryMapRegionRow adds the optional columns the table has, builds the select from the list
 * and runs it, and each field is then read at that list's index. If there is no current database,
 * the query fails or no row matches, the subscriber gets an IllegalArgumentException.
 */
package mapregion

import android.database.SQLException
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.util.NameList
import app.util.SqliteDB
import app.wiring.AppComponent
import com.squareup.sqldelight.db.SqlCursor
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

class MapRegionDataSource : MapRegionRepository {


    /**
     * Shared by every query on this instance; optional columns are appended to it once each,
     * under its own lock.
     */
    val columns = NameList(
        "map_region.serial _id",
        "map_region.name",
        "map_region.tiles_url",
        "map_region.gps_lat",
        "map_region.gps_long",
        "map_region.zoom_level",
        "map_region.show_main_map",
        "map_region.min_zoom",
        "map_region.max_zoom",
        "map_region.sort_order",
        "map_region.subtitle",
        "map_region.ocean_map"
    )

    /**
     * Must run under the lock on columns, as emitMapRegion does, so the list that builds the
     * select is the one later used for cursor indexes; returns null when there is no current
     * database or the query throws.
     */
    private fun queryMapRegionRow(serial: Long): SqlCursor? {
        // Optional columns are only selected when the table has them
        if (SqliteDB.fieldExists("map_region", "is_deep_map")) {
            // NameList.add drops a name already in the select list.
            columns.add("map_region.is_deep_map")
        }
        if (SqliteDB.fieldExists("map_region", "deep_map_centre_id")) {
            columns.add("map_region.deep_map_centre_id")
        }
        if (SqliteDB.fieldExists("map_region", "meridian_map_id")) {
            columns.add("map_region.meridian_map_id")
        }
        
        // Only rows with show_main_map set to 1 match, so a region whose flag is 0 gives no row
        // and ends in the not-found error; the serial is written into the text as a number, not
        // bound.
        val sql = "SELECT ${columns.joinNames()} FROM map_region WHERE map_region.show_main_map=1 AND serial=$serial"
        return try {
            val appComponent = defaultInstance().getAppComponent2(AppComponent::class)
            appComponent.createLocalSource().getCurrentDatabase()?.let {  sqLiteDatabase ->
                sqLiteDatabase.executeQuery(null, sql, 0)
            }
        }  catch (ex: SQLException) {
            // Only android.database.SQLException is caught, and it leads to the same not-found
            // error as an empty result.
            null
        }

    }

    private fun emitMapRegion(serial: Long, emitter: SingleEmitter<MapRegion>) {
        // Indexes come from the list's order, so the list must not change between running the
        // query and reading the row; the cursor is closed inside this block too.
        val mapRegion = synchronized(columns) {
            queryMapRegionRow(serial)?.use { cursor ->
                if (cursor.next()) {
                    MapRegion(
                        serial,
                        cursor.getString(columns.indexOfName("map_region.name")),
                        cursor.getString(columns.indexOfName("map_region.tiles_url")),
                        cursor.getDouble(columns.indexOfName("map_region.gps_lat")),
                        cursor.getDouble(columns.indexOfName("map_region.gps_long")),
                        cursor.getLong(columns.indexOfName("map_region.zoom_level"))?.toInt(),
                        cursor.getLong(columns.indexOfName("map_region.show_main_map")) == 1L,
                        cursor.getLong(columns.indexOfName("map_region.min_zoom"))?.toInt(),
                        cursor.getLong(columns.indexOfName("map_region.max_zoom"))?.toInt(),
                        cursor.getLong(columns.indexOfName("map_region.sort_order"))?.toInt(),
                        cursor.getString(columns.indexOfName("map_region.subtitle")),
                        cursor.getLong(columns.indexOfName("map_region.ocean_map")) == 1L,
                        columns.indexOfName("map_region.is_deep_map").takeIf { it >= 0 }?.let {
                            // A negative index means the table lacked that column, so the flag
                            // falls back to false and the two ids to null.
                            cursor.getLong(it) == 1L
                        } ?: false,
                        columns.indexOfName("map_region.deep_map_centre_id").takeIf { it >= 0 }?.let {
                            cursor.getString(it)
                        },
                        columns.indexOfName("map_region.meridian_map_id").takeIf { it >= 0 }?.let {
                            cursor.getString(it)
                        }


                    )
                } else {
                    null
                }
            }
        }

        // Emit the region if found, otherwise an error unless the emitter is disposed
        mapRegion?.let { region ->
            emitter.onSuccess(region)
        } ?: run {
            // RxJava drops onSuccess on a disposed emitter, but onError would go to the global
            // error handler, hence the check.
            if (!emitter.isDisposed) {
                emitter.onError(IllegalArgumentException("No map region exists for given serial"))
            }
        }
    }

    /**
     * Nothing is queried until subscription, and each subscription runs the query again on the
     * subscribing thread.
     */
    override fun observeMapRegionForSerial(serial: Long): Single<MapRegion> {
        return Single.create<MapRegion> { emitter ->
            this.emitMapRegion(serial, emitter)
        }
    }
}
