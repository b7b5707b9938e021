package com.prisaza.dm.android.mapsdk.tasks;

import android.text.TextUtils;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.TelroLin;

/**
 * This class is responsible for performing the i/o operation at startup in the background so that this does not occur on the main thread.
 * The map is installed from the given package path, or from the assets if the path is empty.
 */
public class InitDataPathTask extends DataInitTask {
    public String dataPath;
    public boolean useAssets = false;

    public InitDataPathTask(MapView.TelroLinCallback dataCallback, MapView mapView, String filePath) {
        super(dataCallback, mapView);
        this.dataPath = filePath;
        // Both null and empty paths switch the task to the assets map.
        if (TextUtils.isEmpty(filePath)) {
            useAssets = true;
        }
    }

    @Override
    public TelroLin doInBackground(Void... voids) {
        if (useAssets) {
            // No path given: use the map from the assets
            this.telroLin = TelroLin.getAssetsTelroLin(context);
            if (this.telroLin != null) {
                this.telroLin.installMap(context);
            }
            // The assets branch returns the map, whereas the path branch below returns null.
            return this.telroLin;
        }
        this.telroLin = new TelroLin(context);
        this.telroLin.initWithPackageInfo(this.dataPath);
        this.telroLin.installMap(context);
        // Returns null; onPostExecute reads the telroLin field instead of this value.
        return null;
    }
}
