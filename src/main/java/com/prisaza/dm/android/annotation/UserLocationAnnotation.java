/*
 * Marks the user's position on the map with a pin at the given longitude, latitude and z, drawn
 * from the hdm_user_location drawable.
 */
package com.prisaza.dm.android.annotation;

import android.content.Context;
import android.widget.ImageView;

import com.prisaza.dm.android.mapsdk.Annotation;
import com.prisaza.dm.android.mapsdk.R;

/**
 * The pin that marks the user's location on the map.
 */
public class UserLocationAnnotation extends Annotation {

    public UserLocationAnnotation(Context context, double longitude, double latitude, double z) {
        super(longitude, latitude, z);
        ImageView pin = new ImageView(context);
        pin.setImageResource(R.drawable.hdm_user_location);
        setCustomView(pin);
    }
}
