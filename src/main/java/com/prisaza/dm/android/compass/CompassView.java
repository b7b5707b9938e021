package com.prisaza.dm.android.compass;

import android.content.Context;
import android.widget.ImageView;

import com.prisaza.dm.android.mapsdk.R;

/**
 * The map's compass: its needle turns against the map's bearing, so it points north.
 */
public class CompassView extends ImageView {

    public CompassView(Context context) {
        super(context);
        setImageResource(R.drawable.hdm_compass);
    }

    public void setAzimuth(float azimuth) {
        setRotation(-azimuth);
    }
}
