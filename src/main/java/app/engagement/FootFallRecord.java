/*
 * Stores position samples (coordinates, level, signal strength and beacon major) in the
 * FootFallTracking table and uploads them as a JSON array. Each new sample gets a random uuid and
 * the current event name as pid, and recordAsync inserts it on a background executor.
 * uploadRecords is throttled by the shared lastUploadTime and the configured delay; it sends every
 * stored sample and, on a success status, trims the table to the five newest rows. The cursor
 * constructor rebuilds samples for loadAll.
 */
package app.engagement;

import android.content.ContentValues;
import android.os.Build;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelBootstrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.sync.ApiRequest;
import app.sync.BackgroundExecutor;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.DateUtil;
import app.util.DateUtil.DateValue;

public class FootFallRecord extends EventDataTable {
    /**
     * Process-wide time in epoch millis of the last permitted upload. Because it starts at 0, the
     * first check passes.
     */
    private static long lastUploadTime = 0;
    private double latitude;
    private double longitude;
    private int level;
    private int rssi;
    /**
     * Epoch milliseconds; -1 when a stored timestamp could not be parsed.
     */
    private long timestamp;
    private String beaconMajor;
    private String uuid;
    private String pid;

    /**
     * timestamp is in epoch millis. The generated uuid gives each sample a distinct key, which
     * trimOldRecords uses.
     */
    public FootFallRecord(double latitude, double longitude, int level, int rssi, String beaconMajor, long timestamp) {
        this.uuid = UUID.randomUUID().toString();
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        this.rssi = rssi;
        this.beaconMajor = beaconMajor;
        this.timestamp = timestamp;
        this.pid = ModelBootstrap.getEventNameOrEmpty();
    }

    public static boolean isTrackingEnabled() {
        return AppConfig.isIndoorFootfallTrackingEnabled();
    }

    private void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("uuid", getUuid());
        values.put("lat", getLatitude());
        values.put("lng", getLongitude());
        values.put("level", getLevel());
        values.put("rssi", getRssi());
        values.put("beacon_major", getBeaconMajor());
        // Stored as a UTC date-time string, which loadAll sorts by and the cursor constructor
        // parses back.
        values.put("timestamp", DateValue.of(new Date(getTimestamp())).toUtcString());
        values.put("pid", getPid());
        EventDataTable.openDatabase().insert("FootFallTracking", null, values);
    }

    /**
     * Claims the upload slot as soon as the interval has passed, before any data is read or sent.
     * An empty table or a failed request therefore still waits a full interval. For example, a
     * delay of 30 gives 30000 ms, so a call 20 s after the last claim returns false.
     */
    private static boolean shouldUpload() {
        if (!ApiSigning.isNetworkAvailable()) {
            return false;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastUploadTime > uploadIntervalMillis()) {
                lastUploadTime = currentTimeMillis;
                return true;
            } else {
                return false;
            }
        }
    }

    public static void uploadRecords() {
        if (!shouldUpload()) {
            return;
        }
        // An empty table stops here, after the upload slot has already been claimed.
        List<FootFallRecord> footFallRecordList = loadAll();
        if (footFallRecordList.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (FootFallRecord footFallRecord : footFallRecordList) {
            // A record that fails to serialise is logged and left out; the remaining records are
            // still sent.
            try {
                JSONObject article = new JSONObject();
                article.put("beacon_major", footFallRecord.getBeaconMajor());
                article.put("lastUpdated", footFallRecord.getTimestamp());
                article.put("latitude", footFallRecord.getLatitude());
                article.put("longitude", footFallRecord.getLongitude());
                article.put("pid", footFallRecord.getPid());
                article.put("cid", ModelBootstrap.getEventName(Controller.getAppContext()));
                article.put("level", footFallRecord.getLevel());
                article.put("uuid", footFallRecord.getUuid());
                // rssi is sent under the key accuracy, and the device model is sent as name.
                article.put("accuracy", footFallRecord.getRssi());
                article.put("name", Build.MODEL);
                jsonArray.put(article);
            } catch (JSONException e) {
                AppLog.debug("FootFallTracking", "Error while writing FootFallTracking JSON Array");
            }
        }

        String url = AppConfig.getIndoorFootfallTrackUrl();
        ApiRequest.create(Controller.getAppContext(), url).withJsonArray(jsonArray).withObjectHandler(new ApiRequest.ObjectResultHandler() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject json) {
                // Rows are trimmed only on a success status. Otherwise every row stays and is sent
                // again on the next upload.
                if (success && json != null) {
                    String status = json.optString("status", "error");
                    if (status.equals("success")) {
                        FootFallRecord.trimOldRecords();
                    }
                }

            }
        }).enqueue();
    }

    public static void trimOldRecords() {
        // Keeps the five rows with the latest timestamp strings and deletes every other row,
        // whether it was sent or not.
        EventDataTable.openDatabase().execSQL("DELETE FROM FootFallTracking WHERE uuid NOT IN (  SELECT uuid  FROM (    SELECT uuid    FROM FootFallTracking    ORDER BY timestamp DESC    LIMIT 5  ));");
    }

    public static List<FootFallRecord> loadAll() {
        // Reads every row regardless of pid, oldest first. columns() lists the columns the cursor
        // constructor looks up by name.
        Cursor cursor = EventDataTable.openDatabase().query("FootFallTracking", columns(), null, null, null, null, "timestamp ASC");

        List<FootFallRecord> footFallRecordList;
        for (footFallRecordList = new ArrayList<>(cursor.getCount()); cursor.moveToNext(); ) {
            footFallRecordList.add(new FootFallRecord(cursor));
        }

        cursor.close();
        return footFallRecordList;
    }

    public static String[] columns() {
        return new String[]{"uuid", "lat", "lng", "level", "rssi", "beacon_major", "timestamp", "pid"};
    }

    private static long uploadIntervalMillis() {
        // Converts the configured delay from seconds to milliseconds.
        long delaySeconds = (long) AppConfig.getIndoorFootfallSyncDelay();
        return delaySeconds * 1000L;
    }

    /**
     * The insert runs later on the executor thread, so the row may not exist yet when this method
     * returns.
     */
    public void recordAsync() {
        FootFallRecord self = this;
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        executor.execute(() -> self.insertRecord());
    }

    public String getBeaconMajor() {
        return this.beaconMajor;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLevel() {
        return this.level;
    }

    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public String toString() {
        return "FootFallTracking{mPid='" + this.pid + '\'' + ", mTimestamp=" + this.timestamp + ", mBeaconMajor='" + this.beaconMajor + '\'' + ", mRssi=" + this.rssi + ", mLevel=" + this.level + ", mLong=" + this.longitude + ", mLat=" + this.latitude + ", mUUID='" + this.uuid + '\'' + '}';
    }

    public String getPid() {
        return this.pid;
    }

    public int getRssi() {
        return this.rssi;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * If any read fails, the fields not yet assigned keep their defaults (null strings, zeros) and
     * the record is still built. An unparsable timestamp gives -1.
     */
    public FootFallRecord(Cursor cursor) {
        try {
            this.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
            this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
            this.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
            this.rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
            this.beaconMajor = cursor.getString(cursor.getColumnIndexOrThrow("beacon_major"));
            Date date = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            this.timestamp = date == null ? -1L : date.getTime();
            this.pid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
        } catch (Exception e) {
            AppLog.verbose("FootFallTracking", "Error in FootFallTracking constructor");
        }
    }
}
