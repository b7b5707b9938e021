package com.prisaza.dm.android.mapsdk.tasks;

import android.text.TextUtils;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.TelroLin;

/**
 * This class is responsible for performing the i/o operation at startup in the background so that this does not occur on the main thread.
 * The map is installed from the given data package, or from "TelroLin.zip" if none is given.
 */
public class InitDataPackageTask extends DataInitTask {
    public String dataPackagePath;

    public InitDataPackageTask(MapView.TelroLinCallback dataCallback, MapView mapView, String assetPackageName) {
        super(dataCallback, mapView);
        this.dataPackagePath = assetPackageName;

        // Both null and empty names fall back to "TelroLin.zip".
        if (TextUtils.isEmpty(assetPackageName)) {
            this.dataPackagePath = "TelroLin.zip";
        }
    }

    @Override
    public TelroLin doInBackground(Void... voids) {
        this.telroLin = new TelroLin(context, dataPackagePath);
        this.telroLin.installMap(context);
        // Returns null, but the base class reads the telroLin field, so the result is still
        // reported.
        return null;
    }

}
