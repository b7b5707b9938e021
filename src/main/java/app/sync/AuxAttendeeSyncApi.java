/*
 * Downloads extra per-attendee data once it is stale and stores each top-level JSON object in the
 * response as a separate record. sync first reads the freshness stored by AttendeeSyncTime. If the
 * data is stale and the network is available, it requests the attendee_data endpoint for this
 * attendee id. A successful response is written on the background executor, the sync time is saved
 * afterwards, and SectionsUpdatedEvent tells listeners to reload.
 */
package app.sync;

import app.api.ApiEndpoint;

import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;

import app.config.AppConfig;

import app.bus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.res2.StringRes;

import events.SectionsUpdatedEvent;

import app.util.ApiSigning;
import app.util.AppLog;

public class AuxAttendeeSyncApi {

    private String attendeeId;
    /**
     * Set by loadAuxData, which sync calls before fetchAttendeeData. A fresh sync time makes the
     * fetch return early.
     */
    private boolean synced;

    public AuxAttendeeSyncApi(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    /**
     * @return true when aux/tag attendee data sync is enabled
     */
    public static boolean isEnabled() {
        return AppConfig.isAttendeeJsonDataExtensionsEnabled();
    }

    /**
     * Main sync method
     */
    public void sync() {
        loadAuxData();

        fetchAttendeeData();
    }

    private void loadAuxData() {
        synced = new AttendeeSyncTime(attendeeId).isFresh();
    }

    private void fetchAttendeeData() {
        if (synced) {
            return;
        }

        // With no network the fetch stops here and the sync time is left as it was.
        if (!ApiSigning.requireNetworkWithMessage(StringRes.no_network_message)) {
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("profile_user_id", attendeeId);

        final AuxAttendeeSyncApi self = this;
        AuthApiRequest.create(ApiEndpoint.attendee_data)
                .get()
                .withParams(params)
                .withObjectHandler((success, request, json) -> self.onAttendeeData(success, request, json))
                .enqueue();
    }

    private void onAttendeeData(boolean success, ApiRequest request, JSONObject json) {
        if (!success) {
            return;
        }

        final  AuxAttendeeSyncApi self = this;
        // The database writes and the event run on the background executor, not in the response
        // callback. A failed response saves nothing and leaves the data stale.
        BackgroundExecutor.getInstance().execute(() -> self.applyAuxData(json));
    }

    private void applyAuxData(JSONObject json) {
        saveAuxAttributes(json);
        markSynced();
        EventBus.post(new SectionsUpdatedEvent());
    }

    /**
     * Each key's value must be a JSON object. For example, {"tags":{...},"x":5} saves only "tags";
     * "x" is logged and skipped, and the remaining keys are still processed.
     */
    public void saveAuxAttributes(JSONObject json) {
        for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {

            String key = iterator.next();

            try {
                AuxAttendeeData auxData = new AuxAttendeeData(attendeeId, key, json.getJSONObject(key));
                auxData.save();
            } catch (JSONException e) {
                AppLog.verbose("AuxAttendeeSyncApi", e.getMessage());
            }

        }
    }

    /**
     * Called after the attributes are saved, so the data counts as fresh only once they are
     * stored.
     */
    public void markSynced() {
        final AttendeeSyncTime syncTime = new AttendeeSyncTime(attendeeId);
        syncTime.save();
    }

}
