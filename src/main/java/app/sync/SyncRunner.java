/*
 * Syncs Meeting records with the server. startSync gets a MapDataHost from CoreModel, attaches an
 * object or array handler to its request according to the host's response type, and enqueues the
 * request. When the response arrives, the JSON moves to the worker executor, where the host's
 * parser turns it into Meetings. saveItems then saves each Meeting, calls deleteOthers with the
 * returned serials, and registers a PlaceholderItem listener on the UI thread. When meetings are
 * disabled, no request is made, and the sync executor calls deleteOthers with an empty string
 * instead.
 */
package app.sync;

import app.bus.EventBus;
import app.config.AppConfig;
import app.controller.ItemListLoader;
import app.events.PlaceholderItem;
import app.modules.BaseComponent;
import app.ui.details.MapDataHost;
import app.util.AppUtil;

import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.model.Meeting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncRunner implements BaseComponent {

    /**
     * Selects the handler that startSync attaches to the host's request.
     */
    public enum ResponseType {
        OBJECT,
        ARRAY
    }

    private void handleObject(MapDataHost mapDataHost, boolean result, ApiRequest request, JSONObject jsonObject) {
        // A null object, from an empty body or a parse failure, saves and deletes nothing. Other
        // responses move off the OkHttp callback thread onto the worker executor.
        if (jsonObject == null) {
            return;
        }

        BackgroundExecutor.getWorkerExecutor().execute(() -> handleObjectSync(mapDataHost, result, jsonObject));
    }

    private void handleArray(MapDataHost mapDataHost, boolean result, JSONArray json) {
        // The result flag is passed through even after a parse, so saveItems stores nothing when
        // the HTTP result failed.
        List<Meeting> objects = mapDataHost.getParser().parseList(json);

        // Save items returned from the server here
        saveItems(result, objects);
    }

    private void onArrayResponse(MapDataHost mapDataHost, boolean result, ApiRequest request, JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        BackgroundExecutor.getWorkerExecutor().execute(() -> handleArray(mapDataHost, result, jsonArray));
    }

    /**
     * Runs on the UI thread after every successful save and registers a new PlaceholderItem each
     * time.
     */
    private static void initListener() {
        EventBus.register(new PlaceholderItem());
    }

    private static void triggerUpload() {
        ItemListLoader loader = new ItemListLoader();
        loader.deleteOthers("");
    }

    private void handleObjectSync(MapDataHost mapDataHost, boolean result, JSONObject jsonObject) {
        List<Meeting> objects = mapDataHost.getParser().parseObject(jsonObject);

        // Save items returned from the server here
        saveItems(result, objects);
    }

    /**
     * Starts the sync operation for markers from the server.
     */
    public void startSync() {
        // With meetings disabled, no request is sent.
        if (!AppConfig.isMeetingsEnabled()) {
            BackgroundExecutor.getSyncExecutor().execute(() -> triggerUpload());
            return;
        }

        MapDataHost mapDataHost = CoreModel.getInstance().createLoader();
        // With no loader available, startSync returns without sending anything.
        if (mapDataHost == null) {
            return;
        }

        final MapDataHost activeDataHost = mapDataHost;
        final ApiRequest activeRequest = mapDataHost.getRequest();
        final ResponseType routeState = mapDataHost.getResponseType();
        // With a null response type no handler is attached, so the response goes only to whatever
        // callback the host's request already had.
        if (routeState != null) switch (routeState) {
            case OBJECT:
                activeRequest.withObjectHandler(
                    (boolean c, ApiRequest r, JSONObject d) -> handleObject(activeDataHost, c, r, d));
                break;
            case ARRAY:
                activeRequest.withArrayHandler((boolean c, ApiRequest r, JSONArray d) -> onArrayResponse(activeDataHost, c, r, d));
                break;
        }

        // Returns at once; the network executor runs the request.
        activeRequest.enqueue();
    }

    public void saveItems(boolean result, List<Meeting> remoteItems) {
        // Saves only when the result is true and the list is not null.
        if (result && remoteItems != null) {
            StringBuilder filtered = new StringBuilder();
            for (int i = 0; i < remoteItems.size(); i++) {
                Meeting it = remoteItems.get(i);
                it.save();

                if (filtered.length() > 0) {
                    filtered.append(",");
                }
                // Serials are joined with commas, so serials 5 and 9 give "5,9".
                filtered.append(it.getSerial());
            }

            // Delete any items that were not returned from the server
            ItemListLoader loader = new ItemListLoader();
            loader.deleteOthers(filtered.toString());
            // The listener is registered on the UI thread after the deletion.
            AppUtil.runOnUiThread(SyncRunner::initListener);
        }
    }
}
