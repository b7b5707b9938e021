/*
 * Background task that loads the map bundled in the app assets and installs it; a null result
 * skips installation, and DataInitTask still reports it to the callback.
 */
package com.prisaza.dm.android.mapsdk.tasks;

import com.prisaza.dm.android.mapsdk.MapView;
import com.prisaza.dm.android.utils.TelroLin;

public class InitAssetsTask extends DataInitTask {

    public InitAssetsTask(MapView.TelroLinCallback dataCallback, MapView mapView) {
        super(dataCallback, mapView);
    }
    @Override
    public TelroLin doInBackground(Void... voids) {
        this.telroLin = TelroLin.getAssetsTelroLin(context);
        if (this.telroLin != null) {
            this.telroLin.installMap(context);
        }
        return this.telroLin;
    }
}
