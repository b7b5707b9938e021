package com.prisaza.dm.android.mapsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.TelroLin;

/**
 * This class is responsible for performing the i/o operation at startup in the background so that this does not occur on the main thread.
 */
public abstract class DataInitTask extends AsyncTask<Void, Void, TelroLin> {
    private static final String TAG = "sdk::DataInitTask";
    /**
     * Set in the constructor, so it holds the view only on the thread that built the task.
     */
    public final ThreadLocal<MapView> mapViewThreadLocal = new ThreadLocal<>();
    public final MapView.TelroLinCallback dataCallback;
    public final Context context;
    public TelroLin telroLin = null;

    public DataInitTask(MapView.TelroLinCallback dataCallback, MapView mapView) {
        mapViewThreadLocal.set(mapView);
        this.dataCallback = dataCallback;
        this.context = mapView.getContext();
    }

    @Override
    public void onPostExecute(TelroLin telroLin) {
        super.onPostExecute(telroLin);

        // Nothing is stored or reported for a cancelled task.
        if (isCancelled()) {
            return;
        }

        Log.i(TAG, "DataInit: " + getClass().getSimpleName() + " setData");
        Log.i(TAG, "Create map data...");

        // onPostExecute runs on the thread that built the task, so the view stored there can be
        // read back.
        if (mapViewThreadLocal.get() != null && this.telroLin != null) {
            TelroLin.setLatestTelroLin(context, this.telroLin);
        } else {
            Log.w(TAG, "onPostExecute: MapView:" + mapViewThreadLocal.get() + " TelroLin: " + this.telroLin);
        }

        // The callback still runs when telroLin is null, so it must cope with a failed load.
        if (dataCallback != null) {
            dataCallback.onTelroLin(this.telroLin);
        }
        Log.i(TAG, "MapData created.");
    }
}
